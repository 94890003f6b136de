package cn.fenbedex.corelib.core.ui;

import android.content.Context;

import unnamed.DisplayUtil;

/**
 * DisplayUtil's measuring and layout helpers, with context-based sizes.
 */
public class ViewUtil extends DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    /**
     * The height of the status bar that a title bar sits below.
     */
    public static int getTitleBarHeight(Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }
}
