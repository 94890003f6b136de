package cn.fenbedex.corelib.core;

/**
 * Hands the error (null on success), a page of results, a count and a key to the caller.
 */
public interface PagedResultCallback<T, C, K> {

    void onResult(Exception e, T result, C count, K key);
}
