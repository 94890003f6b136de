package cn.fenbedex.corelib.core;

/**
 * Hands a string (null on failure) to the caller.
 */
public interface StringCallback {

    void onResult(String result);
}
