/*
 * Shows a chat message that holds one or more images as a single card. setModel reads the message
 * content into a FireworksImgModel and sizes the card from the first image's stored width and
 * height. It then builds a Glide request for that image; when the picture arrives, the listener
 * resizes the card from the real pixel size. ContentView's measure pass reads the shared
 * mSingleBitmapWidth/mSingleBitmapHeight fields, so every size change goes through those fields
 * followed by a layout request. If the size strategy crops a still image, a "show all" strip
 * appears; tapping it grows the card to the full scaled height and scrolls the chat list to the
 * image.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ui.ScreenUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.ChatFragment;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoomManager;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.lab.LabTracker;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.FireworksSender;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import unnamed.ImageSizeStrategy;
import unnamed.JsonUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.RequestListener;
import unnamed.RoundedCornerTransformation;
import com.bumptech.glide.request.target.Target;

public class WaImagesCard extends WaChatBasicCard implements INoProGuard {

    /**
     * These dp constants are converted to pixels in the field initialisers below.
     */
    private static final int MIN_BITMAP_WIDTH = 60;

    private static final int MAX_BITMAP_HEIGHT = 160;
    private static final int MIN_BITMAP_HEIGHT = 60;
    private static final int SINGLE_BITMAP_HEIGHT = 140;
    private DrawableRequestBuilder builder;
    private ImageContentView mImageView;
    private TextView mNum;

    /**
     * 展示全部的按钮
     */
    private ShowAllButton mShowAllBtn;

    /**
     * Target size computed from the decoded image; null until onResourceReady has run for the
     * current model, and the show-all button does nothing while it is null.
     */
    private ImageSizeStrategy.TargetSize mTransformParam;
    private String mUrl = "";
    protected boolean mIsRequest = false;
    /**
     * Instance initialisers run after the base constructor, so this copies whatever
     * mMaxContentWidth the base card has already set.
     */
    private int mMaxBitmapWidth = mMaxContentWidth;
    private int mMinBitmapWidth = DisplayUtil.dpToPx(MIN_BITMAP_WIDTH);
    private int mMaxBitmapHeight = DisplayUtil.dpToPx(MAX_BITMAP_HEIGHT);
    private int mMinBitmapHeight = DisplayUtil.dpToPx(MIN_BITMAP_HEIGHT);
    /**
     * Current image size in pixels, read by ContentView.onMeasure; written by resetWidthAndHeight,
     * resetImageLayout and the show-all click.
     */
    private int mSingleBitmapWidth = mMaxContentWidth;
    private int mSingleBitmapHeight = DisplayUtil.dpToPx(SINGLE_BITMAP_HEIGHT);
    private static final int ALL_IMAGE_WIDTH = 280;
    private int mMinArea = DisplayUtil.dpToPx(100) * DisplayUtil.dpToPx(100);
    private FireworksImgModel mFireworksImgModel;
    private ImageSizeStrategy mBitmapCalculator;
    private int mBorder;
    private int mRoundSize;
    private int mNumPadding;
    protected ContentView mContentView;

    public WaImagesCard(Context context) {
        super(context, "image");

        mBitmapCalculator = new ImageSizeStrategy(context);
        // ContentView's constructor assigns mImageView, mNum and mShowAllBtn, so it must run
        // before setModel touches them.
        mContentView = new ContentView(context);
        mNumPadding = DisplayUtil.dpToPx(4);
        mLeftPadding = 0;
        mBorder = DisplayUtil.dpToPx(10);
        mRoundSize = DisplayUtil.dpToPx(4);
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void release() {
        super.release();
        mContentView.recycle();
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);

        if (isInLab()) {
            mImageView.imageMode = 1;
        } else {
            mImageView.imageMode = 2;
        }
        if (mIsSameModel) {
            return;
        }
        // Only the first image (index 0) drives sizing and loading; the total count is used only
        // for the badge.
        mFireworksImgModel = new FireworksImgModel(model.getContent());
        int width = mFireworksImgModel.getWidth(0);
        int height = mFireworksImgModel.getHeight(0);
        String url = mFireworksImgModel.getUrl(0);
        mBitmapCalculator = new ImageSizeStrategy(getContext());
        // With an empty url nothing is loaded, but the count badge below is still updated.
        if (!JsonUtils.isEmpty(url)) {
            // Clears the previous message's measurement and hides the show-all strip until the new
            // image reports its size.
            mTransformParam = null;
            mShowAllBtn.setVisibility(View.GONE);
            // Sizes the card from stored metadata so it has a height before the bitmap arrives; a
            // zero width or height falls back to the max size in resetWidthAndHeight.
            ImageSizeStrategy.TargetSize initParam = mBitmapCalculator.computeTargetSize(width, height);
            resetWidthAndHeight(initParam.getWidth(), initParam.getHeight());
            mUrl = url;
            builder = Glide.with(getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            try {
                                if (e != null) {
                                    String url = model;
                                    if (url.endsWith("_small") && mFireworksImgModel.isSmall(0)) {
                                        mFireworksImgModel.setSmall(false);
                                        mFireworksImgModel.getImageMap(0).put("small", false);
                                        loadUrl();
                                    }
                                }
                            } catch (IllegalStateException ignored) {
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageHeight = resource.getIntrinsicHeight();
                            int imageWidth = resource.getIntrinsicWidth();
                            // Both sides are compared with 280 raw pixels, not dp. For example, a
                            // 200x150 image in a room where isBegin() is false gets a fresh
                            // calculator before measuring.
                            if (imageWidth < ALL_IMAGE_WIDTH && imageHeight < ALL_IMAGE_WIDTH && !mModel.getRoom().isBegin()) {
                                mBitmapCalculator = new ImageSizeStrategy(getContext());
                            }
                            mTransformParam = mBitmapCalculator.computeTargetSize(imageWidth, imageHeight);
                            // Example: the strategy caps a tall GIF at a cropped height but
                            // reports a scaledHeight of 600, so the GIF is laid out 600 pixels
                            // tall and no show-all strip appears.
                            if (mTransformParam.cropped && resource instanceof GifDrawable) {
                                // GIF 不裁剪，按缩放后的高度完整显示
                                mTransformParam.height = mTransformParam.scaledHeight;
                                mTransformParam.cropped = false;
                            }
                            // Only shows the strip; it was hidden in setModel, so it stays hidden
                            // for uncropped images.
                            if (mTransformParam.cropped && !isInLab()) {
                                mShowAllBtn.setVisibility(View.VISIBLE);
                            }
                            resetWidthAndHeight(mTransformParam.getWidth(), mTransformParam.getHeight());
                            // Returning false lets Glide still deliver the drawable to the target.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .transform(new CenterCrop(getContext()));

            // The corner transformation keeps the calculator instance passed here, even if
            // onResourceReady later replaces mBitmapCalculator.
            builder.transform(new RoundedCornerTransformation(getContext(), mBitmapCalculator));
            if (mModel.getExtra() == null) {
                builder.placeholder(R.drawable.chat_room_local_image_background);
            }
            if (!isInLab()) {
                builder.placeholder(R.drawable.bg_system_loading);
            }
            loadUrl();
        }
        // A single image passes 0, which hides the badge and its divider.
        int num = mFireworksImgModel.getCount();
        if (num > 1) {
            mContentView.setImageCount(num);
        } else {
            mContentView.setImageCount(0);
        }
    }

    /**
     * Called from setModel, from the small-url retry and from the fireworks callback. It clears
     * the old image, picks a placeholder for the mode, and then hands the first image's map and
     * the shared builder to the view. builder stays null until a model with a url has been set.
     */
    private void loadUrl() {
        try {
            mImageView.clearImage();
            if (isInLab()) {
                mImageView.setPlaceHolder(R.drawable.chat_room_local_image_background);
            } else {
                mImageView.setPlaceHolder(R.drawable.bg_system_loading);
            }
            if (builder != null) {
                mImageView.showImage(mFireworksImgModel.getImageMap(0), builder);
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Returns early only when the height already equals the stored height and the view is already
     * measured at exactly this size. Otherwise it stores the size, replaces a zero side with the
     * max bitmap size, and posts a layout request so it can run from Glide callbacks.
     */
    private void resetWidthAndHeight(final int width, int height) {
        if (height == mSingleBitmapHeight) {
            if (height == getMeasuredHeight() &&
                    width == mSingleBitmapWidth && width == getMeasuredWidth()) {
                return;
            }
        }
        mSingleBitmapHeight = height;
        mSingleBitmapWidth = width;
        if (mSingleBitmapHeight == 0 || mSingleBitmapWidth == 0) {
            mSingleBitmapWidth = mMaxBitmapWidth;
            mSingleBitmapHeight = mMaxBitmapHeight;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mContentView.requestLayout();
            }
        });
    }

    /**
     * Writes content JSON that carries the given size back to the chat model and persists it; a
     * null result from getSizedUrl leaves the model untouched.
     */
    private void saveWidthAndHeight(final int width, int height) {
        final String newModelString = mFireworksImgModel.getSizedUrl(width, height);
        if (newModelString == null) {
            return;
        }
        mModel.setContentJson(newModelString);
        mModel.save();
    }

    /**
     * Unlike resetWidthAndHeight, this skips only when both sides are unchanged, and it requests
     * layout on the card rather than the content view.
     */
    private void resetImageLayout(int width, int height) {
        if (mSingleBitmapWidth == width && mSingleBitmapHeight == height) {
            return;
        }
        mSingleBitmapWidth = width;
        mSingleBitmapHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Frame that holds the image, the count label with its divider backdrop, and the show-all
     * strip; all of its sizes come from the outer card's fields.
     */
    class ContentView extends FrameLayout implements View.OnLongClickListener {
        public boolean clicked = false;
        public View divider;

        public ContentView(Context context) {
            super(context);
            mImageView = new ImageContentView(getContext());
            mImageView.setIsBigImg(true);

            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks act only when the first image has a url and the model type is 999.
                    if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(0))) {
                        if (mFireworksImgModel.type == 999) {
                            // extractText returns "" for missing or unparsable JSON, so the event
                            // is tracked with either "" or the text.
                            String searchWord = extractText(mModel.getContent());
                            if (searchWord == null || "".equals(searchWord)) {
                                LabTracker.getInstance().track(ActionEvents.make("action_img_start", ""));
                            } else {
                                LabTracker.getInstance().track(ActionEvents.make("action_img_start", searchWord));
                            }
                            EventTracker.getInstance().onEvent(getContext(), "comment_pic");
                            // Reloads the image once the sender reports a result.
                            mFireworksImgModel.addCallback(new ResultCallback<Integer>() {
                                @Override
                                public void onResult(Integer integer) {
                                    loadUrl();
                                }
                            });
                            // The wrapper's legoId takes priority; 0 or -1 falls back to the lego
                            // info on the chat model.
                            if (mModel.getData() instanceof ChatDataWrapper) {
                                mFireworksImgModel.legoId = ((ChatDataWrapper) mModel.getData()).legoId;
                            }
                            if (mFireworksImgModel.legoId == 0 || mFireworksImgModel.legoId == -1) {
                                mFireworksImgModel.legoId = mModel.getLegoInfo().getLegoId();
                            }
                            FireworksSender.getInstance().send(mFireworksImgModel);
                        }
                    }
                }
            });
            // Consumes long presses on the image so they trigger nothing else.
            mImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 消费长按事件
                    return true;
                }
            });
            addView(mImageView);

            divider = new View(context);
            // The divider is later measured and placed exactly over mNum, so it works as the
            // label's background.
            divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_room_label_background));
            addView(divider);

            mNum = new TextView(context);
            mNum.setTextSize(14);
            // ARGB: alpha 0x99 over near-white.
            mNum.setTextColor(0x99F9F9F9);
            addView(mNum);

            setOnLongClickListener(this);

            mShowAllBtn = new ShowAllButton(context);
            mShowAllBtn.setVisibility(View.GONE);
            mShowAllBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                    // Expands only while the card still shows the cropped height. For example, a
                    // height of 160 dp in pixels with a scaledHeight of 600 grows the card to 600
                    // and hides the strip. A later tap only scrolls.
                    if (mTransformParam != null && mTransformParam.cropped
                            && mSingleBitmapHeight == mTransformParam.getHeight()) {
                        mSingleBitmapHeight = mTransformParam.scaledHeight;
                        resetWidthAndHeight(mSingleBitmapWidth, mSingleBitmapHeight);
                        mShowAllBtn.setVisibility(GONE);
                    }

                    // After 200 ms, so the new layout is in place, the list scrolls by the image's
                    // top minus the status bar height and 56 dp, which brings the image just below
                    // a 56 dp bar.
                    ChatFragment chatFragment = (ChatFragment) ChatRoomManager.getInstance().getCurrentPage();
                    if (chatFragment != null) {
                        final WaChatListView listView = chatFragment.getMultiChatView().getChatListView();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int y = getAbsoluteTop(mImageView);
                                y -= ScreenUtil.getStatusBarHeight(getContext()) + ScreenUtil.dpToPx(getContext(), 56);
                                listView.smoothScrollBy(0, y);
                            }
                        }, 200);
                    }
                }
            });
            addView(mShowAllBtn);
        }

        /**
         * Adds getTop of the view and of each View ancestor until a parent that is not a View,
         * giving a top offset in root coordinates.
         */
        private int getAbsoluteTop(View v) {
            int top = v.getTop();
            View p = (View) v.getParent();
            while (true) {
                if (p != null) {
                    top = top + p.getTop();
                    if (p.getParent() instanceof View) {
                        p = (View) p.getParent();
                    } else {
                        p = null;
                    }
                } else
                    break;
            }
            return top;
        }


        /**
         * Returns the "text" field of the JSON content, or "" when it is absent or the JSON fails
         * to parse.
         */
        private String extractText(String data) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("text")) {
                    return json.getString("text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Zero hides the label and divider; for example, 3 shows "共3张" and requests a new layout.
         */
        public void setImageCount(int length) {
            if (length == 0) {
                mNum.setVisibility(GONE);
                divider.setVisibility(GONE);
                return;
            }
            mNum.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            mNum.setPadding(mNumPadding, 0, mNumPadding, 0);
            String text = "共" + length + "张";
            mNum.setText(text);
            requestLayout();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageView.setColorFilter(0x08000000);
                    break;
                case MotionEvent.ACTION_UP:
                    mImageView.setColorFilter(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mImageView.setColorFilter(0);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int width, int height) {
            // The card's size is the image's exact size from the shared fields, whatever the
            // parent's spec says.
            DisplayUtil.measureExactly(mImageView, mSingleBitmapWidth, mSingleBitmapHeight);
            setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
            // Despite its name, mode holds the size of the parent's width spec, which bounds the
            // label with AT_MOST.
            int mode = View.MeasureSpec.getSize(width);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(mode, View.MeasureSpec.AT_MOST);
            mNum.measure(widthSpec, 0);
            DisplayUtil.measureExactly(divider, mNum.getMeasuredWidth(), mNum.getMeasuredHeight());
            mShowAllBtn.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), 0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The image sits at the origin; the label and divider are inset by mNumPadding from
            // the bottom-left; the strip is flush with the bottom edge.
            DisplayUtil.layoutAt(mImageView, 0, 0);
            DisplayUtil.layoutAt(mNum, mNumPadding, getMeasuredHeight() - mNumPadding -
                    mNum.getMeasuredHeight());
            DisplayUtil.layoutAt(divider, mNumPadding, getMeasuredHeight() - mNumPadding -
                    mNum.getMeasuredHeight());
            DisplayUtil.layoutAt(mShowAllBtn, 0, getMeasuredHeight() - mShowAllBtn.getMeasuredHeight());
        }

        public void recycle() {
            mImageView.clearImage();
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * 40 dp strip with centred white text on translucent black, laid across the bottom of a
     * cropped image.
     */
    class ShowAllButton extends FrameLayout {
        private TextView label;
        private int padding = DisplayUtil.dpToPx(8);

        public ShowAllButton(@NonNull Context context) {
            super(context);
            label = new TextView(context);
            // -1 is opaque white in ARGB.
            label.setTextColor(-1);
            label.setText("点击查看长图");
            label.setTextSize(14);
            // 17 is Gravity.CENTER.
            label.setGravity(17);
            label.setPadding(padding, padding, padding, padding);
            addView(label);
            setBackgroundColor(0x99000000);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is forced to exact, and the height is always 40 dp whatever the parent
            // asks.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            label.measure(widthMeasureSpec, 0);
            setMeasuredDimension(width, ScreenUtil.dpToPx(getContext(), 40));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Centres the label vertically inside the strip.
            DisplayUtil.layoutAt(label, 0,
                    (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
        }
    }
}
