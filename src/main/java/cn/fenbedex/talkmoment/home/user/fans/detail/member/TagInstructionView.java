package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.widget.TextView;

/**
 * The "说明" link beside a section title. It always takes the size of its text, whatever the
 * parent's spec.
 */
public class TagInstructionView extends TextView {

    public TagInstructionView(Context context) {
        super(context);
        setText("说明");
        setTextSize(13);
        setTextColor(0xff4a90e2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }
}
