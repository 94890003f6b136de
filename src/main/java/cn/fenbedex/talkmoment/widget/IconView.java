package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A plain icon image.
 */
public class IconView extends ImageView {

    public IconView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
