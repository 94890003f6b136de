package cn.fenbedex.corelib.core;

/**
 * Hands two values to the caller.
 */
public interface PairCallback<A, B> {

    void onResult(A first, B second);
}
