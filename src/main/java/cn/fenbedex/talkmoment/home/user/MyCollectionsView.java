package cn.fenbedex.talkmoment.home.user;

import android.content.Context;

/**
 * Full-height page "我收藏的": the MyLikesView page over a GroupStreamPanel of type 0 (the posts the current user keeps as favourites).
 */
public class MyCollectionsView extends MyLikesView {

    public MyCollectionsView(final Context context) {
        super(context, "我收藏的", 0);
    }
}
