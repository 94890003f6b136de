package cn.fenbedex.corelib.core;

/**
 * Marker for classes whose names must survive obfuscation.
 */
public interface INoProGuard {
}
