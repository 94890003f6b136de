/*
 * Draws a 40dp row with a feed author's rounded avatar, name, a small dot and the formatted
 * creation time; a click opens the feed's notification detail page. onMeasure splits the width
 * left after fixed margins between the name and time texts. onLayout places the views left to
 * right, each vertically centred on the avatar.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.PlaceholderTransformation;
import unnamed.RoundedMaskTransformation;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import unnamed.WeakTransformationWrapper;

public class RecommendUserView extends FrameLayout {

    private ImageView avatar;
    private TextView nameText;
    private TextView timeText;
    private View dot;
    private final int itemHeight;

    public RecommendUserView(@NonNull Context context) {
        super(context);
        itemHeight = DisplayUtil.dipToPx(40);
        avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(avatar);
        nameText = new TextView(getContext());
        nameText.setTextColor(0xffffffff);
        nameText.setTextSize(12.0F);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameText);

        timeText = new TextView(getContext());
        timeText.setTextColor(0xffffffff);
        timeText.setTextSize(12.0F);
        timeText.setSingleLine();
        timeText.setEllipsize(TextUtils.TruncateAt.END);
        addView(timeText);

        dot = new View(getContext());
        OvalShape shape = new OvalShape();
        shape.resize(DisplayUtil.dipToPx(2), DisplayUtil.dipToPx(2));
        ShapeDrawable drawable = new ShapeDrawable(shape);
        // The dot is a 2dp oval drawn white through an ADD colour filter.
        drawable.setColorFilter(0xffffffff, PorterDuff.Mode.ADD);
        dot.setBackground(drawable);
        addView(dot);

        // The time text and dot are passed to hideAll once at construction; neither setData
        // overload changes their visibility.
        DisplayUtil.hideAll(new View[]{timeText, dot});
    }

    /**
     * Puts the same string in both the name and time views, requests a new layout, and sets no
     * click handler.
     */
    public void setData(String data){
        nameText.setText(data);
        timeText.setText(data);
        requestLayout();
        invalidate();
    }

    public void setData(final CardFeed data) {
        // Returns early when the feed, its talk model or its creator is missing, which leaves the
        // previous content and click handler in place.
        if (data == null) {
            return;
        }
        if (data.talkModel == null) {
            return;
        }
        if (data.talkModel.mCreator == null) {
            return;
        }

        // The avatar is loaded with a 16dp rounded mask, source-level disk caching and a
        // placeholder, without a fade-in.
        PlaceholderTransformation rounded = WeakTransformationWrapper.wrap(new RoundedMaskTransformation(getContext(), DisplayUtil.dipToPx(16)));
        Glide.with(getContext())
                .load(data.talkModel.mCreator.mAvatar)
                .bitmapTransform(new BitmapTransformation[]{rounded})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.default_card_icon)
                .dontAnimate()
                .into(avatar);
        nameText.setText(data.talkModel.mCreator.mName);
        // createTime must be a decimal long string; otherwise Long.parseLong throws
        // NumberFormatException.
        timeText.setText(TimeFormatUtils.formatTime(Long.parseLong(data.createTime)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (JsonUtils.isFastClick()) return;

                GroupNotificationDetailView detailView =
                        new GroupNotificationDetailView(getContext(), data);
                AppContext.getInstance().pushView(detailView);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        DisplayUtil.measureSquare(avatar, DisplayUtil.dipToPx(16));
        DisplayUtil.measureSquare(dot, DisplayUtil.dipToPx(2));

        // This is the width left for the name and time after the avatar, the dot, 12dp margins on
        // both sides, 4dp on each side of the dot and 8dp after the avatar. For example, at
        // density 1 a 300px row leaves 300-16-2-24-8-8 = 242px.
        int maxWidth = width - avatar.getMeasuredWidth() - dot.getMeasuredWidth() -
                DisplayUtil.dipToPx(12) * 2 - DisplayUtil.dipToPx(4) * 2 - DisplayUtil.dipToPx(8);

        float nameWidth = Layout.getDesiredWidth(nameText.getText(), nameText.getPaint());
        float timeWidth = Layout.getDesiredWidth(timeText.getText(), timeText.getPaint());
        timeText.measure(MeasureSpec.makeMeasureSpec((int) timeWidth, MeasureSpec.EXACTLY), 0);
        nameText.measure(MeasureSpec.makeMeasureSpec((int) nameWidth, MeasureSpec.EXACTLY), 0);
        // If both texts fit, they keep their natural widths. Otherwise a time narrower than half
        // the space keeps its width and the name gets the rest; if not, the time gets half and the
        // name the remainder. With 242px, a 200px name and a 100px time give a 142px name; with a
        // 150px time, each gets 121px.
        if (nameWidth + timeWidth > maxWidth) {
            if (timeText.getMeasuredWidth() < maxWidth / 2) {
                nameText.measure(MeasureSpec.makeMeasureSpec(maxWidth - timeText.getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            } else {
                timeText.measure(MeasureSpec.makeMeasureSpec((maxWidth / 2), MeasureSpec.EXACTLY), 0);
                nameText.measure(MeasureSpec.makeMeasureSpec(maxWidth - timeText.getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            }
        }

        // The height is always itemHeight (40dp), whatever the spec.
        setMeasuredDimension(width, itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The avatar is bottom-aligned 4dp above the row's bottom edge and 12dp from the left. The
        // name, dot and time follow with 8dp, 4dp and 4dp gaps.
        DisplayUtil.layoutAt(avatar, DisplayUtil.dipToPx(12), getMeasuredHeight() - DisplayUtil.dipToPx(4) - avatar.getMeasuredHeight());
        DisplayUtil.layoutAt(nameText, avatar.getRight() + DisplayUtil.dipToPx(8),
                avatar.getTop() + (avatar.getMeasuredHeight() - nameText.getMeasuredHeight()) / 2);
        DisplayUtil.layoutAt(dot, nameText.getRight() + DisplayUtil.dipToPx(4),
                avatar.getTop() + (avatar.getMeasuredHeight() - dot.getMeasuredHeight()) / 2);
        DisplayUtil.layoutAt(timeText, dot.getRight() + DisplayUtil.dipToPx(4),
                avatar.getTop() + (avatar.getMeasuredHeight() - timeText.getMeasuredHeight()) / 2);
    }
}
