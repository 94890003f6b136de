package cn.fenbedex.corelib.core.ui;

/**
 * ScreenUtil under another name.
 */
public class DensityUtil extends ScreenUtil {
}
