/*
 * Base card for an editable activity entry, drawn at a fixed 328 by 233 dp ratio and centred
 * horizontally. It stacks a background image, a cover with top-rounded corners, a title view, a
 * description line and an action button. onModelChanged calls the parent and then updateView,
 * which is empty here so subclasses can fill the views. onLayout builds the rows from the bottom
 * up: description, then title, with cover and background pinned to the top.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.group.combination.WaBasicCombinationCard;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.RoundedCornerTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class WaEditCard extends WaBasicCombinationCard {

    protected ImageView mCoverImageView;
    protected ImageView mBgView;
    protected ActivityTitleView mActivityTitleView;
    protected TextView mActionBtn;
    protected TextView mDescView;

    /**
     * The card starts at 328 by 233 dp; onMeasure only ever shrinks both values, keeping the
     * ratio, and never grows them back.
     */
    private int mWidth = DisplayUtil.dpToPx(328);
    private int mHeight = DisplayUtil.dpToPx(233);
    private int mPadding = DisplayUtil.getDefaultMargin();

    private int mContentPaddingTop = DisplayUtil.dpToPx(8);
    /**
     * Left offset that centres the card inside the full measured width; it is recomputed on every
     * measure.
     */
    private int mContentPaddingX;

    /**
     * Rounds only the top corners; width and height are filled in on the first measure.
     */
    protected RoundedCornerTransformation.Config mRoundConfig = new RoundedCornerTransformation.Config();

    public WaEditCard(@NonNull Context context) {
        super(context);

        mRoundConfig.radius = DisplayUtil.dpToPx(4);
        mRoundConfig.roundBottomLeft = false;
        mRoundConfig.roundBottomRight = false;

        mBgView = new ImageView(context);
        addView(mBgView);

        mCoverImageView = new ImageView(context);
        mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mCoverImageView);

        mActivityTitleView = new ActivityTitleView(context);
        addView(mActivityTitleView);


        mDescView = new TextView(context);
        mDescView.setTextColor(0xffffffff);
        mDescView.setTextSize(13);
        mDescView.setText("还没有人参加，快去参加吧～");
        addView(mDescView);

        mActionBtn = new TextView(context);
        mActionBtn.setTextSize(17);
        mActionBtn.setText("编辑");
        mActionBtn.setGravity(Gravity.CENTER);
        addView(mActionBtn);
    }

    /**
     * The parent handling runs first, then updateView refreshes the subclass views.
     */
    @Override
    protected void onModelChanged(ChatItemModel model) {
        super.onModelChanged(model);
        updateView();
    }

    protected void updateView() {

    }

    /**
     * The title is unhighlighted first and highlighted only once a cover finishes loading. An
     * empty URL cancels any pending load and clears the image; a failed load also leaves the title
     * unhighlighted.
     */
    protected void loadCoverImg(String url) {
        mActivityTitleView.setHighlighted(false);

        if (JsonUtils.isEmpty(url)) {
            Glide.clear(mCoverImageView);
            mCoverImageView.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().transform(new RoundedCornerTransformation(WaApplication.sInstance, mRoundConfig)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mActivityTitleView.setHighlighted(true);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(mCoverImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int maxWidth = width - DisplayUtil.getDefaultMargin() * 2;
        // Shrinks to the width less the default margins on both sides. For example, a 300 dp limit
        // gives a height of round(233 × 300 / 328) = 213 dp.
        if (maxWidth < mWidth) {
            mHeight = Math.round(1.0f * mHeight * maxWidth / mWidth);
            mWidth = maxWidth;
        }

        mContentPaddingX = (width - mWidth) / 2;

        // The cover height is the card height minus the description height and two paddings, which
        // leaves a bottom strip for the description and the button.
        DisplayUtil.measureExactly(mCoverImageView, mWidth, mHeight - mDescView.getMeasuredHeight() - mPadding * 2);

        // The round-config size is captured only while its width is still 0, so later size changes
        // do not alter the transformation size.
        if (mRoundConfig.width == 0) {
            mRoundConfig.width = mCoverImageView.getMeasuredWidth();
            mRoundConfig.height = mCoverImageView.getMeasuredHeight();
        }

        mDescView.measure(0, 0);

        DisplayUtil.measureExactly(mActivityTitleView, mWidth, 0);
        DisplayUtil.measureExactly(mActionBtn, DisplayUtil.dpToPx(50), DisplayUtil.dpToPx(28));

        DisplayUtil.measureExactly(mBgView, mWidth, mHeight);

        // Takes the full spec width; the height adds the 8 dp top padding to the card height.
        setMeasuredDimension(width, mHeight + mContentPaddingTop);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The description sits one padding above the bottom. The button is vertically centred on
        // it at the right edge, and the title sits one padding above the description.
        int top1 = getMeasuredHeight() - mPadding - mDescView.getMeasuredHeight();
        DisplayUtil.layoutAt(mDescView, mPadding + mContentPaddingX, top1);
        DisplayUtil.alignVerticalCenter(mActionBtn, mDescView, getMeasuredWidth() - mActionBtn.getMeasuredWidth() - mPadding - mContentPaddingX);
        top1 = top1 - (mPadding + mActivityTitleView.getMeasuredHeight());
        DisplayUtil.layoutAt(mActivityTitleView, mContentPaddingX, top1);

        DisplayUtil.layoutAt(mCoverImageView, mContentPaddingX, mContentPaddingTop);
        DisplayUtil.layoutAt(mBgView, mContentPaddingX, mContentPaddingTop);
    }


}
