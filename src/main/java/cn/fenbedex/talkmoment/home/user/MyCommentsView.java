package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

/**
 * Full-height page "我评论的": the MyLikesView page over a GroupStreamPanel of type -1 (the posts the current user commented on).
 */
public class MyCommentsView extends MyLikesView {

    public MyCommentsView(final Context context) {
        super(context, "我评论的", -1);
    }
}
