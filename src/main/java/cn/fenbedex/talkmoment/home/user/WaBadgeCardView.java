/*
 * Builds a full-screen dark card for one badge from a JSON object: a close button, a large slowly
 * turning spinner image, the badge icon, an optional limited tag and two lines of centred text.
 * The constructor creates every child, starts the spinner and fills the views from the JSON.
 * onMeasure gives most children fixed dp sizes. onLayout then places them at fixed dp offsets from
 * the top, horizontally centred. Tapping close asks AppContext to go back.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.ScreenUtil;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import org.json.JSONObject;

import unnamed.DisplayUtil;

public class WaBadgeCardView extends ViewGroup {
    private ImageView closeButton;
    private ImageView spinner;
    private ImageView badgeIcon;
    private ImageView limitedTag;

    private TextView nameText;
    private TextView descText;


    private int padding;
    private int iconSize;


    public WaBadgeCardView(Context context, JSONObject object) {
        super(context);
        setBackgroundColor(0xff383838);
        padding = DisplayUtil.dpToPx(16);
        iconSize = DisplayUtil.dpToPx(24);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().goBack();
            }
        });
        // The padding sits around a 24dp icon. In onMeasure the button is sized to iconSize + 2 *
        // padding, so it becomes a 56dp square touch target.
        closeButton.setPadding(padding, padding, padding, padding);
        addView(closeButton);

        spinner = new ImageView(this.getContext());
        spinner.setImageResource(R.drawable.ic_spinner);
        spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(spinner);

        badgeIcon = new ImageView(this.getContext());
        badgeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(badgeIcon);

        limitedTag = new ImageView(this.getContext());
        limitedTag.setImageResource(R.drawable.ic_verify_limited);
        limitedTag.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(limitedTag);

        nameText = new TextView(this.getContext());
        nameText.setShadowLayer(2, 0, 2, 0x14000000);
        nameText.setTextSize(24);
        nameText.setTextColor(Color.WHITE);
        nameText.getPaint().setFakeBoldText(true);
        addView(nameText);

        descText = new TextView(this.getContext());
        descText.setShadowLayer(2, 0, 2, 0x14000000);
        descText.setTextSize(16);
        descText.setTextColor(Color.WHITE);
        addView(descText);

        // The animation starts here, when the card is built, rather than when it is attached to a
        // window.
        startSpinner();


        try {
            // For a missing key, optString returns an empty string. The equals checks below then
            // simply fail instead of hitting null.
            String badgeName = object.optString("name");
            String property = object.optString("property");
            String descr = object.optString("descr");
            object.optLong("granted_at");

            // Only these four names set a drawable. Any other name leaves badgeIcon without an
            // image, while its text still appears in nameText.
            if (badgeName.equals("内测老鸟")) {
                badgeIcon.setImageResource(R.drawable.ic_badge_verify);
            } else if (badgeName.equals("种子用户")) {
                badgeIcon.setImageResource(R.drawable.ic_badge_seed);
            } else if (badgeName.equals("成为KOL")) {
                badgeIcon.setImageResource(R.drawable.ic_badge_kol);
            } else if (badgeName.equals("内容官")) {
                badgeIcon.setImageResource(R.drawable.ic_badge_content);
            }
            nameText.setText(badgeName);
            descText.setText(descr);
            // The limited tag stays visible only when property matches this exact string. Any
            // other value, including an empty one, removes it from layout.
            if (property.equals("限定") == false) {
                limitedTag.setVisibility(ViewGroup.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Turns the spinner once every 20 seconds around its own centre, forever. The linear
     * interpolator keeps the speed constant, so there is no visible easing at each 360° wrap.
     */
    private void startSpinner() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(20 * 1000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(rotateAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card takes whatever size the parent offers, so it is meant to fill its container.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        DisplayUtil.measureExactly(closeButton, iconSize + padding * 2, iconSize + padding * 2);
        // The spinner is 560dp square, wider than most screens, so in onLayout it overhangs both
        // side edges.
        DisplayUtil.measureSquare(spinner, ScreenUtil.dpToPx(getContext(), 560));
        DisplayUtil.measureSquare(badgeIcon, ScreenUtil.dpToPx(getContext(), 120));
        DisplayUtil.measureExactly(limitedTag, ScreenUtil.dpToPx(getContext(), 44), ScreenUtil.dpToPx(getContext(), 16));
        // AT_MOST the width less padding lets long text wrap, so each text reports its natural size
        // up to that limit, which is then used for centring.
        nameText.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - padding * 2), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        descText.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - padding * 2), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(w,h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(closeButton, 0, ScreenUtil.getStatusBarHeight(getContext()));
        // Example: on a 360dp-wide card, x = (360 - 560) / 2 = -100dp, so 100dp of the spinner is
        // cut off on each side.
        int x = (getMeasuredWidth() - spinner.getMeasuredWidth()) / 2;
        // A negative top pushes the spinner 80dp above the card, so only its lower part is
        // visible.
        int y = ScreenUtil.dpToPx(getContext(), -80);
        DisplayUtil.layoutAt(spinner, x, y);

        x = (getMeasuredWidth() - badgeIcon.getMeasuredWidth()) / 2;
        // The badge is 120dp tall at 140dp, so it ends at 260dp, leaving a gap before the 16dp
        // limited tag at 279dp. The name then starts at 300dp and the description at 345dp.
        y = ScreenUtil.dpToPx(getContext(), 140);
        DisplayUtil.layoutAt(badgeIcon, x, y);

        x = (getMeasuredWidth() - limitedTag.getMeasuredWidth()) / 2;
        y = ScreenUtil.dpToPx(getContext(), 279);
        DisplayUtil.layoutAt(limitedTag, x, y);


        x = (getMeasuredWidth() - nameText.getMeasuredWidth()) / 2;
        y = ScreenUtil.dpToPx(getContext(), 300);
        DisplayUtil.layoutAt(nameText, x, y);

        x = (getMeasuredWidth() - descText.getMeasuredWidth()) / 2;
        y = ScreenUtil.dpToPx(getContext(), 345);
        DisplayUtil.layoutAt(descText, x, y);


    }
}
