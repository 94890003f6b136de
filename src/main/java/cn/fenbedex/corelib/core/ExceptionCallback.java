package cn.fenbedex.corelib.core;

/**
 * A SimpleCallback under another name.
 */
public interface ExceptionCallback extends SimpleCallback {
}
