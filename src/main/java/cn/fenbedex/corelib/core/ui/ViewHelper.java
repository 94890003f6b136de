package cn.fenbedex.corelib.core.ui;

import android.content.Context;

import unnamed.DisplayUtil;

/**
 * DisplayUtil's measuring and layout helpers, with a dp conversion that takes the context.
 */
public class ViewHelper extends DisplayUtil {

    public static int dipToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }
}
