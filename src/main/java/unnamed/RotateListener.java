package unnamed;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Events of a LuckyWheelView: each animation frame, the end of a spin (the wheel position and the
 * prize name it stopped on) and a tap on the start button.
 */
public interface RotateListener {
    void onRotateUpdate(ValueAnimator valueAnimator);

    void onRotateEnd(int position, String name);

    void onStartClick(ImageView smallArrow);
}
