package cn.fenbedex.talkmoment.home;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A card page of the home screen; the danmu editor moves it up with the keyboard.
 */
public class HomeCardView extends FrameLayout {

    public HomeCardView(Context context) {
        super(context);
    }
}
