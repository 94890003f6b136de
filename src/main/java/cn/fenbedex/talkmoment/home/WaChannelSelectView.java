package cn.fenbedex.talkmoment.home;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The panel that slides open under the chat bar.
 */
public class WaChannelSelectView extends FrameLayout {

    public WaChannelSelectView(Context context) {
        super(context);
    }
}
