/*
 * Single-line title text view drawn with fake-bold paint in dark grey at 16sp, cut with an end
 * ellipsis when too long, and inset 16dp on its left and right.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * 带粗体效果的TextView
 */
public class BoldTitleView extends TextView {

    private int padding;

    public BoldTitleView(final Context context) {
        super(context);

        padding = DisplayUtil.dpToPx(16);

        getPaint().setFakeBoldText(true);

        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(16);
        setTextColor(0xFF424242);
        setPadding(padding, 0, padding, 0);
    }
}
