/*
 * Base layout for published activity cards: a fixed-size card centred in the row, with a
 * background image, a cover image, a title strip over the cover's bottom edge, a state badge in
 * the cover's top-right corner, and a description and action button below. onModelChanged calls
 * updateView after the base handling, and subclasses override updateView to fill the views.
 * loadImage fetches the cover with Glide, rounding the top corners, and darkens the title strip
 * once the image is ready. onMeasure scales the card down to fit narrow parents, and onLayout
 * positions every child relative to the cover.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.group.combination.WaBasicCombinationCard;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.JsonUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import unnamed.RoundedCornerTransformation;

class WaPublishedCard extends WaBasicCombinationCard {

    /**
     * Card size in pixels, from 328×290 dp; onMeasure shrinks both in proportion when the parent
     * is too narrow.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Left offset that centres the card; set in onMeasure and read in onLayout.
     */
    private int mContentPaddingX;
    /**
     * Inner inset for the badge, description and button, and the side margin subtracted from the
     * button width.
     */
    private int mPadding;
    private int mContentPaddingTop;

    protected ImageView mBgView;
    protected ImageView mCoverImageView;
    protected ActivityTitleView mActivityTitleView;
    protected TextView mStateView;
    protected TextView mDescView;
    protected TextView mActionBtn;

    /**
     * Only the top corners are rounded, so the cover's bottom meets the card body square; width
     * and height are filled in on the first measure.
     */
    protected RoundedCornerTransformation.Config mRoundConfig;

    public WaPublishedCard(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        mWidth = DisplayUtil.dpToPx(328);
        mHeight = DisplayUtil.dpToPx(290);
        mPadding = DisplayUtil.getDefaultMargin();
        mContentPaddingTop = DisplayUtil.dpToPx(8);

        mRoundConfig = new RoundedCornerTransformation.Config();
        mRoundConfig.radius = DisplayUtil.dpToPx(4);
        mRoundConfig.roundBottomLeft = false;
        mRoundConfig.roundBottomRight = false;

        // Children are added in drawing order: the background first, then the cover over it, then
        // the text views on top.
        mBgView = new ImageView(context);
        addView(mBgView);

        mCoverImageView = new ImageView(context);
        mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mCoverImageView);

        mActivityTitleView = new ActivityTitleView(context);
        addView(mActivityTitleView);

        mStateView = new TextView(context);
        mStateView.setTextSize(14f);
        mStateView.setTextColor(Color.WHITE);
        mStateView.setGravity(Gravity.CENTER);
        mStateView.setPadding(DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(2), DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(2));
        addView(mStateView);

        mDescView = new TextView(context);
        mDescView.setTextColor(Color.WHITE);
        mDescView.setTextSize(13f);
        addView(mDescView);

        mActionBtn = new TextView(context);
        mActionBtn.setTextSize(17f);
        mActionBtn.setTextColor(Color.WHITE);
        mActionBtn.setGravity(Gravity.CENTER);
        addView(mActionBtn);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        super.onModelChanged(model);
        // updateView runs after the base handling, so a subclass reads its model only once the
        // base has processed the item.
        updateView();
    }

    /**
     * Empty hook; subclasses put their binding here.
     */
    protected void updateView() {
    }

    protected void loadImage(String imgUrl) {
        // The highlight is reset before any load, so a reused card does not keep the dark strip
        // while its new cover is missing or still loading.
        mActivityTitleView.setHighlighted(false);
        if (JsonUtils.isEmpty(imgUrl)) {
            // Clearing cancels Glide's pending request for this view, so an earlier image cannot
            // land after the cover has been blanked.
            Glide.clear(mCoverImageView);
            mCoverImageView.setImageDrawable(null);
        } else {
            // The source data is cached on disk, no fade is played, and the rounded-corner
            // transformation uses mRoundConfig's corner flags and the size recorded in onMeasure.
            Glide.with(getContext())
                    .load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
                    .transform(new BitmapTransformation[]{new RoundedCornerTransformation(WaApplication.sInstance, mRoundConfig)})
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                         Target<GlideDrawable> target, boolean isFirstResource, boolean isFromCache
                        ) {
                            // darken the title area once the cover image is shown
                            mActivityTitleView.setHighlighted(true);
                            // Returning false lets Glide put the drawable into the view itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<GlideDrawable> target, boolean isFirstResource)
                        {
                            // On failure the strip stays transparent, as set at the start.
                            return false;
                        }
                    })
                    .into(mCoverImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Available width is the parent width minus the default margin on both sides.
        int actualWidth = parentWidth - DisplayUtil.getDefaultMargin() * 2;
        if (actualWidth < mWidth) {
            // Height scales by the same ratio, e.g. 984×870 px fitted into 900 px gives round(870
            // × 900 / 984) = 796 px.
            mHeight = Math.round(mHeight * 1f * actualWidth / mWidth);
            mWidth = actualWidth;
        }

        // With parent 1080 px and card 984 px the card starts 48 px from the left.
        mContentPaddingX = (parentWidth - mWidth) / 2;

        // The bottom 105 dp of the card are kept free for the description and button, so the cover
        // takes the rest of the height.
        DisplayUtil.measureExactly(mCoverImageView, mWidth, mHeight - DisplayUtil.dpToPx(105));
        // The rounding size is recorded only on the first measure.
        if (mRoundConfig.width == 0) {
            mRoundConfig.width = mCoverImageView.getMeasuredWidth();
            mRoundConfig.height = mCoverImageView.getMeasuredHeight();
        }
        // Zero specs are UNSPECIFIED, so the badge and description take their natural size.
        mDescView.measure(0, 0);
        mStateView.measure(0, 0);
        DisplayUtil.measureExactly(mActivityTitleView, mWidth, 0);
        // The button spans the card minus mPadding on each side and is 42 dp tall.
        DisplayUtil.measureExactly(mActionBtn, mWidth - mPadding * 2, DisplayUtil.dpToPx(42));
        DisplayUtil.measureExactly(mBgView, mWidth, mHeight);

        // The reported height adds the 8 dp top padding that the children are offset by.
        setMeasuredDimension(parentWidth, mHeight + mContentPaddingTop);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mCoverImageView, mContentPaddingX, mContentPaddingTop);
        DisplayUtil.layoutAt(mBgView, mContentPaddingX, mContentPaddingTop);
        // The badge sits mPadding in from the cover's top-right corner; its x uses its measured
        // width because it is not laid out yet.
        DisplayUtil.layoutAt(
                mStateView, mCoverImageView.getRight() - mPadding - mStateView.getMeasuredWidth(), mCoverImageView.getTop() + mPadding
        );

        // The title strip's bottom lines up with the cover's bottom, so it overlaps the lower part
        // of the cover.
        int activityTitleViewTop = mCoverImageView.getBottom() - mActivityTitleView.getMeasuredHeight();
        DisplayUtil.layoutAt(mActivityTitleView, mContentPaddingX, activityTitleViewTop);

        // The description starts 19 dp below the cover and is indented by mPadding.
        int descTop = mCoverImageView.getBottom() + DisplayUtil.dpToPx(19);
        DisplayUtil.layoutAt(mDescView, mContentPaddingX + mPadding, descTop);

        // The button sits mPadding below the description's measured bottom.
        int actionBtnTop = descTop + mDescView.getMeasuredHeight() + mPadding;
        DisplayUtil.layoutAt(mActionBtn, mContentPaddingX + mPadding, actionBtnTop);
    }
}
