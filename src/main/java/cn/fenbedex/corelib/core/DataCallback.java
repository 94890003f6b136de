package cn.fenbedex.corelib.core;

/**
 * Hands the error (null on success) and the result to the caller.
 */
public interface DataCallback<T> {

    void onResult(Exception e, T result);
}
