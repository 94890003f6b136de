package cn.fenbedex.corelib.core.utils;

/**
 * StringUtil under another name.
 */
public class TextHelper extends StringUtil {
}
