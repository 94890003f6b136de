package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A user's avatar image, scaled to fill its square.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
