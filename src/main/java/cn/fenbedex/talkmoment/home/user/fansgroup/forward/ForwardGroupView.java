package cn.fenbedex.talkmoment.home.user.fansgroup.forward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.DisplayUtil;

/**
 * The groups a card was forwarded to; a row closes this list and opens that group.
 */
public class ForwardGroupView extends LinearLayout {

    public ForwardGroupView(Context context, ArrayList<WaForwardGroupModel> groups, long feedId) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText("转发到的圈子");
        titleView.setTextSize(15);
        titleView.setTextColor(0xff808080);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(44)));

        int margin = DisplayUtil.dpToPx(16);
        int avatarSize = DisplayUtil.dpToPx(36);
        for (final WaForwardGroupModel group : groups) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(margin, margin / 2, margin, margin / 2);

            ImageView avatar = new ImageView(context);
            row.addView(avatar, new LayoutParams(avatarSize, avatarSize));
            Glide.with(context).load(group.avatar).into(avatar);

            TextView name = new TextView(context);
            name.setText(group.name);
            name.setTextSize(15);
            name.setTextColor(0xff424242);
            name.setPadding(margin, 0, 0, 0);
            row.addView(name);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getInstance().dismissPopup();
                    FansGroupManager.getInstance().enterGroupByName(getContext(), group.group);
                }
            });
            addView(row);
        }
    }
}
