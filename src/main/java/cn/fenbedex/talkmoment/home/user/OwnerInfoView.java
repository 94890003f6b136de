package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import unnamed.DisplayUtil;

/**
 * The host of a group beside the group's name: a small round avatar and the host's nickname.
 */
public class OwnerInfoView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nameView;
    private final int avatarSize = DisplayUtil.dpToPx(18);

    public OwnerInfoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(DisplayUtil.dpToPx(6), 0, 0, 0);

        avatarView = new ImageView(context);
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = new TextView(context);
        nameView.setTextSize(11);
        nameView.setTextColor(0xCCFFFFFF);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(DisplayUtil.dpToPx(4), 0, 0, 0);
        addView(nameView);
    }

    public void setData(WaUserInfoModel host) {
        nameView.setText(host.getNickName());
        DisplayUtil.loadRoundImage(avatarView, host.getAvatar(), avatarSize, avatarSize, avatarSize / 2);
    }
}
