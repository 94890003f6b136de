package cn.fenbedex.corelib.core;

/**
 * The kind of value a preference value stores.
 */
public enum ValueType {
    INTEGER, LONG
}
