package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The list of the user's groups handed out by getFansList().
 */
public class WaFansGroupListView extends FrameLayout {

    public WaFansGroupListView(Context context) {
        super(context);
    }
}
