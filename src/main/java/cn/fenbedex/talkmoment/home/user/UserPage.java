package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

import cn.fenbedex.talkmoment.home.user.profile.ProfileView;
import unnamed.UserManager;

/**
 * The signed-in user's own page, opened for a user who has no profile yet; once opened from
 * there, the user no longer counts as new.
 */
public class UserPage extends ProfileView {

    public UserPage(Context context, boolean forNewUser) {
        super(context, UserManager.getInstance().getUserId());
        if (forNewUser) {
            UserManager.getInstance().clearNewUser();
        }
    }
}
