package cn.fenbedex.talkmoment.framework.share;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import unnamed.DisplayUtil;

/**
 * One entry of a ShareMenuView: an icon with its title below (vertical) or beside it. group is the
 * fan group the entry acts on, if any.
 */
public class ShareMenuItem extends LinearLayout {

    private final ImageView iconView;

    private final TextView titleView;

    public FansGroupModel group;

    public ShareMenuItem(Context context, boolean vertical) {
        super(context);
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dpToPx(8);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView);

        titleView = new TextView(context);
        titleView.setTextSize(12);
        titleView.setTextColor(0xff424242);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding / 2, padding / 2, padding / 2, 0);
        addView(titleView);

        setIconSize(48);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconSize(int dp) {
        int size = DisplayUtil.dpToPx(dp);
        iconView.setLayoutParams(new LayoutParams(size, size));
    }
}
