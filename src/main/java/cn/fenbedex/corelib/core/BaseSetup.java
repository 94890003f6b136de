package cn.fenbedex.corelib.core;

/**
 * Base of the start-up setup classes.
 */
public abstract class BaseSetup {
}
