package cn.fenbedex.corelib.core;

/**
 * A DataCallback under another name.
 */
public interface ErrorResultCallback<T> extends DataCallback<T> {
}
