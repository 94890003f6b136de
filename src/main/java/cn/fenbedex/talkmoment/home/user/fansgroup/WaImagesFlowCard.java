/*
 * Shows one recommended image card, with a RecommendUserView footer bound to the CardFeed laid out
 * on top and a single Glide-loaded image centered beneath it. setModel reads the size and url from
 * the first data entry of the message, asks a FullWidthSizeStrategy for a display size and stores
 * it through resetWidthAndHeight. onMeasure then sizes the image view to that stored size. When
 * Glide delivers the image, the listener either asks the adapter to remove the entry for a
 * too-small bitmap or recomputes the size from the decoded bitmap.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.View;

import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.FullWidthSizeStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import unnamed.ImageSizeStrategy;
import unnamed.JsonUtils;
import unnamed.RectTransformation;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.RequestListener;
import unnamed.RoundedCornerTransformation;
import com.bumptech.glide.request.target.Target;

public class WaImagesFlowCard extends WaBaseRecycleItem<CardFeed> implements INoProGuard {
    private static final int MIN_BITMAP_WIDTH = 60;
    private static final int MIN_BITMAP_HEIGHT = 60;
    private static final int SINGLE_BITMAP_HEIGHT = 140;
    /**
     * Child that holds the picture; it is measured to exactly mSingleBitmapWidth by
     * mSingleBitmapHeight.
     */
    private ImageContentView mImageView;
    private int mRoundSize;
    private int mBorder;
    private int mNumPadding;
    private int mMaxBitmapWidth;
    private int mMaxBitmapHeight;
    private int mMinBitmapWidth;
    private int mMinBitmapHeight;
    /**
     * Pixel size the image view is measured to, written only by resetWidthAndHeight: first from
     * the model's declared size, later from the decoded bitmap.
     */
    private int mSingleBitmapWidth;
    private int mSingleBitmapHeight;
    private int mMinArea;
    /**
     * Glide request built in setModel and started by loadUrl; null when the model has no url,
     * which makes loadUrl skip the load.
     */
    private DrawableRequestBuilder builder;
    private String mUrl = "";
    protected boolean mIsRequest = false;
    private RecommendUserView mFooter;
    /**
     * Kept so the Glide listener and RectTransformation use the same size rule as the first
     * estimate in setModel.
     */
    private ImageSizeStrategy mBitmapCalculator;
    private ImageSizeStrategy.TargetSize mTransformParam;
    private WaRecycleAdapter mAdapter;
    public WaImagesFlowCard(Context context, final WaRecycleAdapter adapter) {
        super(context);
        mAdapter = adapter;
        mImageView = new ImageContentView(this.getContext());
        mImageView.setIsBigImg(true);
        // Returning true consumes long presses on the image so they are not handled any further.
        mImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        this.addView(mImageView);

        mFooter = new RecommendUserView(getContext());
        this.addView(mFooter);
    }

    @Override
    protected void onModelChanged(CardFeed model) {
        this.setModel(model);
    }

    @Override
    public void release() {
        super.release();
        this.mImageView.clearImage();
    }

    @Override
    public void setModel(CardFeed model) {
        mImageView.imageMode = 2;

        // An early return skips the image load and the footer binding, so both keep what the
        // previous model set.
        ChatMessage msg = model.message;
        if (msg == null) {
            return;
        }

        if (msg.dataList == null || msg.dataList.size() == 0) {
            return;
        }

        ChatDataWrapper wrapper = msg.dataList.get(0);
        if (wrapper == null) {
            return;
        }

        // Only entry 0 of the data list and index 0 of the image model are read; the cast requires
        // the wrapper to carry a FireworksImgModel.
        FireworksImgModel imgModel = (FireworksImgModel) wrapper.imageModel;
        int width = imgModel.getWidth(0);
        int height = imgModel.getHeight(0);
        String url = imgModel.getUrl(0);

        ImageSizeStrategy targetStrategy = new FullWidthSizeStrategy(this.getContext());
        this.mBitmapCalculator = targetStrategy;

        if (!JsonUtils.isEmpty(url)) {
            this.mTransformParam = null;

            // The declared width and height give a first size so the card can be measured before
            // the image arrives; the listener later replaces it with the decoded size.
            ImageSizeStrategy.TargetSize targetSize = targetStrategy.computeTargetSize(width, height);
            this.resetWidthAndHeight(targetSize.getWidth(), targetSize.getHeight());

            this.mUrl = url;

            this.builder = Glide.with(this.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception exception, String imageUrl, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String imageUrl, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // The decoded size, not the declared size, decides both removal and
                            // the final layout size.
                            int bitmapHeight = resource.getIntrinsicHeight();
                            int bitmapWidth = resource.getIntrinsicWidth();
                            // too small images are dropped from the list
                            if (bitmapWidth < 280 && bitmapHeight < 280) {
                                // Both sides must be under 280 for removal: 300x200 is kept
                                // because its width passes, while 200x250 is removed.
                                mAdapter.remove(imageUrl);
                                return false;
                            }

                            mTransformParam = mBitmapCalculator.computeTargetSize(bitmapWidth, bitmapHeight);
                            // A cropped GIF is not cropped; its height becomes the full scaled
                            // height so the whole animation shows.
                            if (mTransformParam.cropped && resource instanceof GifDrawable) {
                                mTransformParam.height = mTransformParam.scaledHeight;
                                mTransformParam.cropped = false;
                            }

                            boolean isThumb = mTransformParam.cropped;
                            // Stores the final size, which takes effect on the next measure pass.
                            resetWidthAndHeight(mTransformParam.getWidth(), mTransformParam.getHeight());

                            // Returning false lets Glide put the resource into the target as
                            // usual.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .transform(new RoundedCornerTransformation(this.getContext()));
            // RectTransformation is given the same size strategy that produced the layout size.
            this.builder.transform(new RectTransformation(getContext(), this.mBitmapCalculator));
            this.loadUrl();
        } else {
            // With no url the card is emptied and the builder is nulled, so a later loadUrl starts
            // no request.
            this.mUrl = "";
            this.builder = null;
            this.mTransformParam = null;
            this.mImageView.clearImage();
            // A zero size makes resetWidthAndHeight fall back to mMaxBitmapWidth and
            // mMaxBitmapHeight.
            this.resetWidthAndHeight(0, 0);
        }
        // The footer is rebound with the card's model, with or without an image.
        mFooter.setData(model);
    }


    /**
     * Clears the view and sets the error placeholder before loading, so the previous card's image
     * does not remain while the new url loads; an IllegalStateException while starting the load is
     * swallowed and does not leave setModel.
     */
    private void loadUrl() {
        try {
            this.mImageView.clearImage();
            this.mImageView.setPlaceHolder(R.drawable.pic_error_pic_l);
            if (this.builder != null) {
                this.mImageView.loadImage(this.mUrl, this.builder);
            }
        } catch (IllegalStateException e) {

        }
    }

    private void resetWidthAndHeight(int w, int h) {
        // Runs when either requested dimension differs from the stored size or from the current
        // measured size.
        if (h != mSingleBitmapHeight || h != getMeasuredHeight() || w != mSingleBitmapWidth || w != getMeasuredWidth()) {
            this.mSingleBitmapHeight = h;
            this.mSingleBitmapWidth = w;

            // Example: the 0x0 request from the no-url branch stores mMaxBitmapWidth by
            // mMaxBitmapHeight rather than zero.
            if(this.mSingleBitmapHeight == 0 || this.mSingleBitmapWidth == 0){
                this.mSingleBitmapWidth = this.mMaxBitmapWidth;
                this.mSingleBitmapHeight = this.mMaxBitmapHeight;
            }
        }
    }

    private static final int MAX_BITMAP_HEIGHT = 160;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        DisplayUtil.measureExactly(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
        // A height spec of 0 is UNSPECIFIED with size 0, so the footer picks its own height.
        mFooter.measure(widthMeasureSpec, 0);


        // Card height is image height plus footer height; width follows the parent's spec whatever
        // the image width.
        this.setMeasuredDimension(measuredWidth, mImageView.getMeasuredHeight() + mFooter.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(mFooter, 0, 0);
        // The image sits directly under the footer, centered: a 1080px card with a 900px image
        // puts it at x = 90.
        DisplayUtil.layoutAt(mImageView, (getMeasuredWidth() - mImageView.getMeasuredWidth()) / 2, mFooter.getBottom());
    }
}
