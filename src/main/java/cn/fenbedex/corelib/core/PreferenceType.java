package cn.fenbedex.corelib.core;

/**
 * The kind of value a preference item stores.
 */
public enum PreferenceType {
    INTEGER, STRING, BOOLEAN
}
