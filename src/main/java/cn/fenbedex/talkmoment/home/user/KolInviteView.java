/*
 * Builds a fixed-height card that tracks a goal of ten, with an image, a title, a subtitle, a row
 * of ten progress dots, a count text and an action button. All children are created once in the
 * constructor. setProgress updates the count text and the dots together. onMeasure gives each
 * child its natural size, and onLayout centres each one horizontally at a fixed dp offset from the
 * top. Button clicks go to the listener set through setClickListener, and with no listener a click
 * does nothing.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.R;
import unnamed.DisplayUtil;

public class KolInviteView extends ViewGroup {
    /**
     * The click handler reads this field at click time, so it may be set or replaced after
     * construction.
     */
    public void setClickListener(InviteClickListener listener) {
        this.listener = listener;
    }

    public interface InviteClickListener {
        void onInviteClick();
    }

    private TextView title, subtitle;
    /**
     * Only used to round the button's corners. The button's real height comes from its padding and
     * text.
     */
    private int buttonHeight = DisplayUtil.dpToPx(40);
    private int paddingH = DisplayUtil.dpToPx(83);
    private int paddingV = DisplayUtil.dpToPx(10);
    /**
     * Field initialisers run after super(context), so getContext() is already valid here.
     */
    private ImageView image = new ImageView(getContext());
    private ProgressDots progressDots;
    private TextView progressText;
    private TextView actionButton;
    private InviteClickListener listener;
    public KolInviteView(Context context, JSONObject data) {
        super(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(image);
        title = new TextView(getContext());
        title.setText("成为KOL");
        title.setTextSize(18);
        title.setTextColor(0xFF424242);
        addView(title);

        subtitle = new TextView(getContext());
        subtitle.setText("邀请10位好友加入聊点");
        subtitle.setTextSize(14);
        subtitle.setTextColor(0xFFA9A9A9);
        addView(subtitle);

        progressDots = new ProgressDots(getContext(), 10);
        addView(progressDots);
        progressText = new TextView(getContext());
        progressText.setText("0 / 10 已完成");
        progressText.setTextSize(12);
        progressText.setTextColor(0xFFA9A9A9);
        addView(progressText);
        // Runs before actionButton exists, and it only touches the image.
        bindData(data);
        actionButton = new TextView(context);
        actionButton.setText("去完成");

        actionButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        actionButton.setTextSize(14);
        actionButton.setTextColor(0xFF3C424D);
        actionButton.setGravity(Gravity.CENTER);
        addView(actionButton);
        GradientDrawable license = new GradientDrawable();
        // Half of 40dp gives fully rounded ends when the button is about 40dp tall.
        license.setCornerRadius(buttonHeight / 2);
        license.setColor(0xFFFED846);
        actionButton.setBackground(license);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInviteClick();
                }
            }
        });
    };
    
    /**
     * The image is set to a fixed drawable whatever the data holds, and any exception is
     * swallowed.
     */
    private void bindData(JSONObject data) {
            try {
                data.optInt("id");
                image.setImageResource(R.drawable.dr_view_level);
            } catch (Exception e) {}
    }
    
    public void setProgress(int progress) {
        // The number is drawn in a darker colour than the rest. A new layout is requested because
        // the text width changes, and onLayout re-centres using the measured width.
        progressText.setText(Html.fromHtml("<font color='#424242'>" + progress + "</font> / 10 已完成"));
        progressText.requestLayout();
        progressDots.setProgress(progress);
    }
    
    public class ProgressDots extends ViewGroup {
        private int spacing = DisplayUtil.dpToPx(4);
        public ProgressDots(Context context, int count) {
            super(context);
            for(int i = 0; i < count; ++i) {
                View v = new View(getContext());
                v.setBackgroundResource(R.drawable.dr_invite_view_progress_bar_bg);
                addView(v);
            }
            
        }
        
        /**
         * Every dot is reset to the background first and then the first count dots are filled, so
         * lowering progress works. For example, progress 3 on ten dots fills dots 0–2 and leaves
         * dots 3–9 empty.
         */
        public void setProgress(int count) {
            for (int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);
                v.setBackgroundResource(R.drawable.dr_invite_view_progress_bar_bg);
            }
            for (int i = 0; i < count; ++i) {
                View v = getChildAt(i);
                v.setBackgroundResource(R.drawable.dr_invite_view_progress_bar_fg);
            }
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each dot is 16dp wide plus 4dp spacing, so 20dp per dot minus the trailing gap: ten
            // dots give 196dp. Parent specs are ignored.
            int width = getChildCount() * DisplayUtil.dpToPx(20) - spacing;
            int height = DisplayUtil.dpToPx(8);
            for (int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);
                DisplayUtil.measureExactly(v, DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(8));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Dots are placed left to right, each x advancing by the measured width plus spacing:
            // 0, 20dp, 40dp, and so on.
            int currentX = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);
                DisplayUtil.layoutAt(v, currentX, 0);
                int w = v.getMeasuredWidth();
                currentX += w + spacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec size, while height is always 380dp.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = DisplayUtil.dpToPx(380);
        DisplayUtil.measureExactly(image, DisplayUtil.dpToPx(120), DisplayUtil.dpToPx(120));
        // A spec of 0 means UNSPECIFIED mode with size 0, so each child reports its natural size,
        // which onLayout uses for centring.
        progressDots.measure(0,0);
        title.measure(0,0);
        subtitle.measure(0, 0);
        progressText.measure(0, 0);
        actionButton.measure(0, 0);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres horizontally. For example, a 1080px card with a 360px image gives vx = 360.
        int vx = (getMeasuredWidth() - image.getMeasuredWidth()) / 2;
        int vy = DisplayUtil.dpToPx(32);
        DisplayUtil.layoutAt(image, vx, vy);
        vx = (getMeasuredWidth() - progressDots.getMeasuredWidth()) / 2;
        // Vertical order comes from these offsets, not from the order the views were added: image
        // 32, title 164, subtitle 196, dots 240, count 263, button 310dp.
        vy = DisplayUtil.dpToPx(240);
        DisplayUtil.layoutAt(progressDots, vx, vy);
        vx = (getMeasuredWidth() - title.getMeasuredWidth()) / 2;
        vy = DisplayUtil.dpToPx(164);
        DisplayUtil.layoutAt(title, vx, vy);
        vx = (getMeasuredWidth() - subtitle.getMeasuredWidth()) / 2;
        vy = DisplayUtil.dpToPx(196);
        DisplayUtil.layoutAt(subtitle, vx, vy);
        vx = (getMeasuredWidth() - progressText.getMeasuredWidth()) / 2;
        vy = DisplayUtil.dpToPx(263);
        DisplayUtil.layoutAt(progressText, vx, vy);
        vx = (getMeasuredWidth() - actionButton.getMeasuredWidth()) / 2;
        vy = DisplayUtil.dpToPx(280+30);
        DisplayUtil.layoutAt(actionButton, vx, vy);
    }



}
