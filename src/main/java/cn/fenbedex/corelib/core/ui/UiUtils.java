package cn.fenbedex.corelib.core.ui;

import android.content.Context;

public class UiUtils {

    public static int dp2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }
}
