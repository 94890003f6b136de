package cn.fenbedex.corelib.core;

/**
 * A PagedResultCallback under another name.
 */
public interface GroupListCallback<T, C, K> extends PagedResultCallback<T, C, K> {
}
