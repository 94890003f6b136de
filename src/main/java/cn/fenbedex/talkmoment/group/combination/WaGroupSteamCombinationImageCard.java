/*
 * Shows one image from a chat item's extra JSON as a card, sizes it from the image's own
 * dimensions, and on tap either plays the item's audio or hands the image model to the shared
 * player. setModel parses the extra into a FireworksImgModel and builds one Glide request, and
 * loadUrl replays that request into the content view. resetWidthAndHeight stores the image size
 * and derives the display box that onMeasure applies. When the JSON has no dimensions, the Glide
 * listener takes them from the loaded drawable. When a "_small" variant fails, the listener clears
 * the small flag and reloads.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.chat.list.ActionEvents;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.lab.LabTracker;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AudioPlayer;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import unnamed.ImageSizeStrategy;
import unnamed.JsonUtils;
import unnamed.PaddedSizeStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class WaGroupSteamCombinationImageCard extends WaGroupStreamCombinationBasicCard {

    /**
     * Sizes in dp, converted to pixels in the constructor.
     */
    private static final int MIN_BITMAP_WIDTH = 80;
    private static final int MAX_BITMAP_WIDTH = 260;
    private static final int BITMAP_HEIGHT = 300;

    private ImageContentView mContentView;
    private int mMinBitmapWidth;
    /**
     * Display width in pixels; -1 means not yet known, and onMeasure then replaces it with the
     * available width.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Upper bound for the display height of narrow and tall images.
     */
    private int mMaxBitmapHeight;
    /**
     * Glide request prepared in setModel and reused by every loadUrl call; stays null when the URL
     * is empty or there is no network.
     */
    private DrawableRequestBuilder builder;

    /**
     * Last size passed to resetWidthAndHeight; zero means unknown, and onMeasure re-runs the
     * sizing once both values are set.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    private ImageSizeStrategy mBitmapCalculator;


    /**
     * Parsed from the model extra in setModel; read by the click handler and by the load-failure
     * retry.
     */
    private FireworksImgModel mFireworksImgModel;

    public WaGroupSteamCombinationImageCard(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xffffffff);

        mMinBitmapWidth = DisplayUtil.dpToPx(MIN_BITMAP_WIDTH);
        // -1 marks the width as unknown until an image size or the first measure supplies one.
        mBitmapWidth = -1;
        mBitmapHeight = DisplayUtil.dpToPx(BITMAP_HEIGHT);
        mMaxBitmapHeight = DisplayUtil.dpToPx(BITMAP_HEIGHT);
        mBitmapCalculator = new ImageSizeStrategy(context);
        mContentView = new ImageContentView(context);
        mContentView.setIsBigImg(true);
        // FIT_XY stretches the image to the exact box computed in resetWidthAndHeight.
        mContentView.setImageScaleType(ImageView.ScaleType.FIT_XY);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick();
            }
        });

        addView(mContentView);
    }

    private void imageClick() {
        // Attached audio takes precedence; the image branch runs only when there is no audio data.
        if (mModel.audioData != null) {
            AudioData data = mModel.audioData;
            if (data != null && !"".equals(data.url)) {
                // Adds the lego id parameter to share-page URLs; the "&legoid=" check stops
                // repeated taps from appending it twice.
                if (data.url.contains("playground.picshare.example/wxshare") && !data.url.contains("&legoid=")) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(data.url);
                    builder.append("&legoid=");
                    builder.append(mModel.legoInfo.getLegoId());
                    data.url = builder.toString();
                }
                LabTracker.getInstance().track(ActionEvents.make("action_read_start", data.title));
                AudioPlayer.getInstance().play(data);
            }
        } else if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(0)) && mFireworksImgModel.type == 999) {
            String title = getTitle(mModel.getExtra());
            if (title != null && !"".equals(title)) {
                LabTracker.getInstance().track(ActionEvents.make("action_img_start", title));
            } else {
                LabTracker.getInstance().track(ActionEvents.make("action_img_start", ""));
            }
            // When the player reports a result, the image is loaded again through loadUrl.
            mFireworksImgModel.addCallback(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer result) {
                    loadUrl();
                }
            });
            // The lego id comes from the data wrapper when there is one, and falls back to the
            // message's id when it is still 0 or -1.
            if (mModel.getData() instanceof ChatDataWrapper) {
                mFireworksImgModel.legoId = ((ChatDataWrapper) mModel.getData()).legoId;
            }
            if (mFireworksImgModel.legoId == 0 || mFireworksImgModel.legoId == -1) {
                mFireworksImgModel.legoId = mModel.getMessage().getLegoId();
            }
            AudioPlayer.getInstance().play(mFireworksImgModel);
        }
    }

    /**
     * Returns the "text" field of the extra JSON, or "" when the field is absent or the JSON does
     * not parse.
     */
    private String getTitle(String extra) {
        try {
            JSONObject obj = new JSONObject(extra);
            if (obj.has("text")) {
                return obj.getString("text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * resetWidthAndHeight returns early while the measured width is 0, so a provisional width is
     * set first to let the stored image size be applied. The display width is then clamped to the
     * available width; for example, 1200 with 1000 available becomes 1000. The card height is the
     * image height plus mGap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int schoolWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (mImageWidth != 0 && mImageHeight != 0) {
            setMeasuredDimension(schoolWidth, 0);

            resetWidthAndHeight(mImageWidth, mImageHeight);

        }

        if (mBitmapWidth == -1) {
            mBitmapWidth = schoolWidth;
        } else if (mBitmapWidth > schoolWidth) {
            mBitmapWidth = schoolWidth;
        }


        DisplayUtil.measureExactly(mContentView, mBitmapWidth, mBitmapHeight);
        setMeasuredDimension(schoolWidth, mBitmapHeight + mGap);
    }

    /**
     * Content under 100 dp wide is pinned 16 dp from the left, and wider content is centred; for
     * example, card 1080 and content 800 gives a left edge at 140.
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {

        if (mContentView.getMeasuredWidth() < DisplayUtil.dpToPx(100)) {
            DisplayUtil.layoutAt(mContentView, DisplayUtil.dpToPx(16), 0);

        } else {
            int paddingLeft = (getMeasuredWidth() - mContentView.getMeasuredWidth()) / 2;
            DisplayUtil.layoutAt(mContentView, paddingLeft, 0);
        }

    }

    @Override
    public View getContent() {
        return mContentView;
    }

    /**
     * A new model resets the long-image flag. Nothing is loaded when the URL is empty or there is
     * no network.
     */
    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);
        mFireworksImgModel = new FireworksImgModel(model.getExtra());
        String url = mFireworksImgModel.getUrl(0);
        final int width = mFireworksImgModel.getWidth(0);
        final int height = mFireworksImgModel.getHeight(0);
        mContentView.setLongImage(false);
        mBitmapCalculator = new PaddedSizeStrategy(getContext());
        if (!JsonUtils.isEmpty(url)) {
            if (JsonUtils.isNoNetwork(getContext())) { return; }
            // When the JSON has dimensions, the box is sized at once, and a relayout is posted so
            // it runs after the current pass.
            if (width != 0 && height != 0) {
                resetWidthAndHeight(width, height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.requestLayout();
                    }
                });
            }
            builder = Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                    try {
                        // Falls back only once: after a "_small" load fails, the model and its
                        // image map are marked not small and the image is reloaded, and the
                        // isSmall check prevents a second retry.
                        if (e != null && url.endsWith("_small")) {
                            if (mFireworksImgModel.isSmall(0)) {
                                mFireworksImgModel.setSmall(false);
                                mFireworksImgModel.getImageMap(0).put("small", false);
                                loadUrl();
                            }
                        }
                    } catch (IllegalStateException e1) {

                    }

                    // Returning false lets Glide go on with its default failure handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Only when the JSON lacked dimensions is the box sized from the drawable's
                    // intrinsic size.
                    if (width == 0 || height == 0) {
                        int h = resource.getIntrinsicHeight();
                        int w = resource.getIntrinsicWidth();
                        resetWidthAndHeight(w, h);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mContentView.requestLayout();
                            }
                        });
                    }
                    // Returning false lets Glide put the drawable into the target as usual.
                    return false;
                }
            }).crossFade();

            // The placeholder depends on whether the model carries an image.
            if (mModel.getImage() == null) {
                builder.placeholder(2131231536);
            } else {
                builder.placeholder(2131231485);
            }
            loadUrl();
        }
    }

    /**
     * Stores the raw size before any early return, so onMeasure can apply it later.
     */
    private void resetWidthAndHeight(int mWidth, int mHeight) {
        mImageWidth = mWidth;
        mImageHeight = mHeight;
        if (getMeasuredWidth() == 0) { return; }
        // Skips recomputing when the box already matches both this size and the measured size.
        if (mHeight == mBitmapHeight && mHeight == getMeasuredHeight() && mWidth == mBitmapWidth && mWidth == getMeasuredWidth()) {return;}
        // Images under 200 px wide keep their own width, and their height is capped; for example,
        // 150x500 stays 150x500 when the cap is larger, and this branch returns before the
        // minimum-size step.
        if (mWidth < 200) {
            mBitmapWidth = mWidth;
            mBitmapHeight = Math.min(mHeight, mMaxBitmapHeight);
            return;
        } else if (mWidth * 2 < mHeight) {
            //竖图
            mBitmapHeight = mMaxBitmapHeight;
            mBitmapWidth = getMeasuredWidth();
            mContentView.setLongImage(true);
        } else {
            //其他
            mBitmapWidth = getMeasuredWidth();
            // Other images fill the width and keep their aspect ratio; for example, 400x300 at a
            // measured width of 1080 gives 1080*300/400 = 810.
            mBitmapHeight = mBitmapWidth * mHeight / mWidth;
        }

        final int max_width = DisplayUtil.dpToPx(20);

        // A box with both sides under 20 dp is enlarged by a common factor.
        if (mBitmapWidth < max_width && mBitmapHeight < max_width) {
            float ratio = Math.max(max_width / mBitmapWidth, max_width / mBitmapHeight);
            mBitmapWidth = (int) (ratio * mBitmapWidth);
            mBitmapHeight = (int) (ratio * mBitmapHeight);
        }

    }

    @Override
    public void release() {
        super.release();
        if (mContentView != null) {
            mContentView.cancelLoad();
        }
    }

    /**
     * Cancels any running load before showing the request again, so a reload replaces the earlier
     * request; the call does nothing while builder is null.
     */
    private void loadUrl() {
        try {
            mContentView.cancelLoad();
            mContentView.setPlaceHolder(2131231485);
            if (builder != null) {
                mContentView.showImage(mFireworksImgModel.getImageMap(0), builder);
            }
        } catch (IllegalStateException e) {
        }
    }
}
