package cn.fenbedex.corelib.core;

/**
 * A SimpleCallback under another name.
 */
public interface ActionCallback extends SimpleCallback {
}
