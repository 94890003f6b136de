package cn.fenbedex.corelib.core;

/**
 * Hands one result to the caller.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
