package cn.fenbedex.corelib.core;

/**
 * Told when an editor finishes; the error is null on success.
 */
public interface FinishCallback {

    void onFinish(Exception e);
}
