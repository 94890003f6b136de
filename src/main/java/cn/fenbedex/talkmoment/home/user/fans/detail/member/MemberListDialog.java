package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;

import unnamed.DisplayUtil;

/**
 * A titled list of users (avatar and name); tapping one opens that user's profile.
 */
public class MemberListDialog extends LinearLayout {

    private final LinearLayout rows;

    public MemberListDialog(Context context, String title) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xff424242);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setData(ArrayList<WaUserInfoModel> users) {
        rows.removeAllViews();
        int avatarSize = DisplayUtil.dpToPx(40);
        int margin = DisplayUtil.dpToPx(16);
        for (final WaUserInfoModel user : users) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(margin, margin / 2, margin, margin / 2);

            ImageView avatar = new ImageView(getContext());
            row.addView(avatar, new LayoutParams(avatarSize, avatarSize));
            Glide.with(getContext()).load(user.getAvatar()).into(avatar);

            TextView name = new TextView(getContext());
            name.setText(user.getNickName());
            name.setTextSize(15);
            name.setTextColor(0xff424242);
            name.setPadding(margin, 0, 0, 0);
            row.addView(name);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileNavigator.openProfile(getContext(), user.getUserId());
                }
            });
            rows.addView(row);
        }
    }
}
