package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown under the list header while there are no talks.
 */
public class WaTalkEmptyView extends TextView {

    public WaTalkEmptyView(Context context) {
        super(context);
        setText("暂时没有消息");
        setTextSize(14);
        setTextColor(0xff999999);
        setGravity(Gravity.CENTER);
    }
}
