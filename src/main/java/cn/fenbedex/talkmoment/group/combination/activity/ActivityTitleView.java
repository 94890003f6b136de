/*
 * Builds a caption strip with a single-line title above a smaller subtitle, both in white.
 * onMeasure gives both text views the full given width and stacks their natural heights, and
 * onLayout places the subtitle directly under the title. setHighlighted switches the strip's
 * background between translucent black and transparent.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.DisplayUtil;

class ActivityTitleView extends FrameLayout {
    private TextView titleView;
    private TextView subtitleView;

    public ActivityTitleView(@NonNull Context context) {
        super(context);

        this.titleView = new TextView(context);
        this.titleView.setTextSize(18f);
        this.titleView.setTextColor(Color.WHITE);
        // Single line with an end ellipsis keeps the title one row tall, so a long title cannot
        // push the subtitle down.
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setPadding(DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(7), DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(4));
        this.addView(titleView);

        this.subtitleView = new TextView(context);
        this.subtitleView.setTextSize(12f);
        this.subtitleView.setTextColor(Color.WHITE);
        this.subtitleView.setPadding(DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(12));
        this.addView(subtitleView);

        // The strip starts transparent; WaPublishedCard turns the dark background on only after a
        // cover image has loaded.
        this.setHighlighted(false);
    }

    public void setHighlighted(boolean highLighted) {
        if (highLighted) {
            // In ARGB the alpha is 0x7f (127 of 255), so this is black at about half opacity.
            setBackgroundColor(0x7f000000);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 is UNSPECIFIED with size 0, so each text view reports its natural
        // wrapped height.
        titleView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), 0);
        subtitleView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), 0);

        // Height is the sum of the two children, so the strip grows when the subtitle wraps onto
        // extra lines.
        setMeasuredDimension(parentWidth, titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(titleView, 0, 0);
        // The subtitle's top uses the title's bottom, so the title must be laid out first.
        DisplayUtil.layoutAt(subtitleView, 0, titleView.getBottom());
    }

    public void setTexts(String title, String subtitle) {
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
    }
}
