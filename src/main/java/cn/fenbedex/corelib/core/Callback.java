package cn.fenbedex.corelib.core;

/**
 * A DataCallback under another name.
 */
public interface Callback<T> extends DataCallback<T> {
}
