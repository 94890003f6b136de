package cn.fenbedex.corelib.core;

/**
 * Told when an action has finished; the error is null on success.
 */
public interface ErrorCallback {

    void onError(Exception e);
}
