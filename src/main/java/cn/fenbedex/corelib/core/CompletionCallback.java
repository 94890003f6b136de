package cn.fenbedex.corelib.core;

/**
 * Told when an action is done; the error is null on success.
 */
public interface CompletionCallback {

    void onDone(Exception e);
}
