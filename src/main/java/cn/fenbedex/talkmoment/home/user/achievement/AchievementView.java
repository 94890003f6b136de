package cn.fenbedex.talkmoment.home.user.achievement;

import android.content.Context;
import android.widget.TextView;

import unnamed.UserManager;

/**
 * The "我的成就" line of the user centre: the signed-in user's level.
 */
public class AchievementView extends TextView {

    public AchievementView(Context context) {
        super(context);
        setTextSize(14);
        setText("等级 Lv." + UserManager.getInstance().getUserInfo().getLevel());
    }
}
