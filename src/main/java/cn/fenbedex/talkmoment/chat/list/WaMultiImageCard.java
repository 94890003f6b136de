/*
 * Renders a chat message holding several images as a grid of square cells, three per row, or two
 * side by side when there are exactly two. setModel turns the message content into a
 * FireworksImgModel and passes it to MultiImageLayout.bind. bind rebuilds one ImageItemView per
 * image, decides which cells get rounded outer corners, and starts each Glide load. onMeasure
 * stores the shared cell size in mItemWidth and mItemHeight, and onLayout places cells by row and
 * column. Each cell's Glide transformation crops its bitmap to that same size, so loads rely on a
 * measure pass having run. Tapping a cell can open the photo gallery at that cell's index, and
 * long presses are consumed.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.GridUtils;
import cn.fenbedex.corelib.core.utils.ShapePathUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.lab.LabTracker;

import java.util.Map;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import unnamed.EventTracker;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import unnamed.JsonUtils;
import unnamed.PhotoBrowser;
import com.bumptech.glide.request.target.Target;

public class WaMultiImageCard extends WaChatBasicCard implements View.OnLongClickListener, INoProGuard {
    private MultiImageLayout mContentView;
    private FireworksImgModel mFireworksImgModel;
    /**
     * Cell width in pixels; together with mItemHeight it is written by onMeasure and read by
     * onLayout and by every cell's bitmap transformation.
     */
    private int mItemWidth;
    private int mGap;
    private int mItemHeight;

    public WaMultiImageCard(Context context) {
        super(context, "multi_image");
        mContentView = new MultiImageLayout(context);
        mContentView.setOnLongClickListener(this);
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);
        // mIsSameModel comes from the base setModel; when the same model is set again the grid is
        // not rebuilt, so its images are not reloaded.
        if (mIsSameModel) {
            return;
        }
        mFireworksImgModel = new FireworksImgModel(model.getContent());
        mContentView.bind(mFireworksImgModel);
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void release() {
        super.release();
        if (mContentView != null) {
            mContentView.releaseItems();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press as handled, so it is not passed on and no click
        // follows it.
        return true;
    }

    private class MultiImageLayout extends FrameLayout {
        public MultiImageLayout(Context context) {
            super(context);
            // Sets the outer card's mGap, which onMeasure and onLayout share.
            mGap = DisplayUtil.dpToPx(2);
        }

        // 将 View 和数据绑定。
        public void bind(FireworksImgModel model) {
            // Old cells have their images cleared before they are removed, then one new cell is
            // created per image in the model.
            for (int i = 0; i < getChildCount(); i++) {
                ImageContentView child = (ImageContentView) getChildAt(i);
                child.clearImage();
            }
            removeAllViews();
            int count = model.getCount();
            for (int i = 0; i < count; i++) {
                ImageItemView child = new ImageItemView(getContext());
                child.setIndex(i);
                // isInLab sets the cell's imageMode here, and further down it decides whether the
                // corner flags are kept.
                if (isInLab()) {
                    child.imageMode = 1;
                } else {
                    child.imageMode = 2;
                }

                this.addView(child);
            }
            int childCount = getChildCount();

            // Corner flags mark the cells at the outer corners of the grid; the first cell is the
            // top-left.
            ImageItemView view0 = (ImageItemView) getChildAt(0);
            view0.roundTopLeft = true;

            // With one to three images there is a single row, so the last cell is the top-right;
            // with more, the third cell ends the first row.
            if (childCount <= 3) {
                ImageItemView view3 = (ImageItemView) getChildAt(childCount - 1);
                view3.roundTopRight = true;
            } else {
                ImageItemView view3 = (ImageItemView) getChildAt(2);
                view3.roundTopRight = true;
            }

            // With two images the first cell is also the bottom-left; otherwise the bottom-left is
            // the first cell of the last row, for example index 3 when five images fill two rows.
            if (childCount == 2) {
                ImageItemView viewLeftBottom = (ImageItemView) getChildAt(0);
                viewLeftBottom.roundBottomLeft = true;
            } else {
                ImageItemView viewLeftBottom = (ImageItemView) getChildAt((GridUtils.rowCount(childCount, 3) -
                        1) * 3);
                viewLeftBottom.roundBottomLeft = true;
            }

            ImageItemView viewLast = (ImageItemView) getChildAt(childCount - 1);
            viewLast.roundBottomRight = true;

            // When the last row is short, the cell ending the row above also shows its
            // bottom-right corner; with four images that is index 2, since the second row holds
            // only index 3.
            if (childCount > 2 && childCount % 3 != 0) {
                ImageItemView viewThird = (ImageItemView) getChildAt((GridUtils.rowCount(childCount, 3) - 1) * 3 - 1);
                viewThird.roundBottomRight = true;
            }

            for (int i = 0; i < childCount; i++) {
                ImageItemView child = (ImageItemView) getChildAt(i);
                // Outside lab mode all flags are cleared before loading, so rounding applies only
                // in lab mode; the flags must be final before loadImage because the transformation
                // id is built from them.
                if (!isInLab()) {
                    child.resetRounding();
                }
                child.loadImage(model.getImageMap(i), i);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int childCount = getChildCount();
            int viewHeight;
            // Two images share the width in two columns; for example a width of 300px with a 2px
            // gap gives (300 - 2) / 2 = 149px cells and a view 149px tall.
            if (childCount == 2) {
                mItemWidth = (width - mGap) / 2;
                mItemHeight = mItemWidth;
                viewHeight = mItemHeight;
            } else {
                // Otherwise three columns: width 300 and gap 2 give (300 - 4) / 3 = 98px cells,
                // and five images in two rows give a height of 98 * 2 + 2 = 198.
                int rows = GridUtils.rowCount(childCount, 3);
                mItemWidth = (width - mGap * 2) / 3;
                mItemHeight = mItemWidth;
                viewHeight = mItemHeight * rows + mGap * (rows - 1);
            }

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                DisplayUtil.measureExactly(child, mItemWidth, mItemHeight);
            }

            setMeasuredDimension(width, viewHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int x = GridUtils.column(i, 3);
                int y = GridUtils.row(i, 3);

                // Column and row are multiplied by cell size plus gap, so with 98px cells and 2px
                // gaps a cell at column 1, row 1 lands at (100, 100).
                DisplayUtil.layoutAt(child, x * (mItemWidth + mGap), y * (mItemHeight + mGap));
            }
        }

        /**
         * Clears the image of every current cell without removing the cell; called from release.
         */
        public void releaseItems() {
            for (int i = 0; i < getChildCount(); i++) {
                ImageContentView child = (ImageContentView) getChildAt(i);
                child.clearImage();
            }
        }
    }

    private class ImageItemView extends ImageContentView {
        /**
         * Which corners the transformation rounds; bind sets these before loadImage, and they are
         * part of the transformation id.
         */
        public boolean roundTopLeft = false;
        public boolean roundTopRight = false;
        public boolean roundBottomRight = false;
        public boolean roundBottomLeft = false;
        /**
         * The Glide request built by loadImage, kept so the error listener can pass it to
         * showImage again.
         */
        private DrawableRequestBuilder pendingRequest;
        /**
         * Position of this cell in the grid, used as the gallery start index.
         */
        private int index;

        public ImageItemView(Context context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so they cannot stop the gallery from opening.
                    try {
                        if (mFireworksImgModel.getId() != null) {
                            LabTracker.getInstance().track(ActionEvents.make("action_img_start", mFireworksImgModel.getId()));
                        }
                        EventTracker.getInstance().track(getContext(), "comment_pic");
                    } catch (Exception e) {

                    }

                    // The gallery opens only when the first image url is non-empty, the model's
                    // status is 999 and this cell's index is within the model's image count.
                    if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(0))
                            && mFireworksImgModel.status == 999) {
                        if (index < mFireworksImgModel.getCount()) {
                            // When load reports a result, the whole grid is rebound with the same
                            // model.
                            mFireworksImgModel.load(new ResultCallback<Integer>() {
                                @Override
                                public void onResult(Integer res) {
                                    mContentView.bind(mFireworksImgModel);
                                }
                            });
                            // The legoId comes from the chat data wrapper when the item carries
                            // one.
                            if (mModel.getData() instanceof ChatDataWrapper) {
                                mFireworksImgModel.legoId = ((ChatDataWrapper) mModel.getData()).legoId;
                            }

                            PhotoBrowser.getInstance().openGallery(mFireworksImgModel, index);
                        }
                    }
                }
            });
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void loadImage(final Map params, int index) {
            // Nothing is started when the view's context is reported destroyed.
            if (JsonUtils.isContextDestroyed(getContext())) {
                return;
            }
            // params is this image's map from the model; its "src" value is the url requested.
            String imgUrl = (String) params.get("src");
            pendingRequest = Glide.with(getContext()).load(imgUrl)
                    .placeholder(R.drawable.default_image_round_6)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                                isFirstResource) {
                            try {
                                if (e != null) {
                                    // When a url ending in "_small" fails and the map's "small"
                                    // flag is set, the flag is cleared and the same request is
                                    // shown again; the cleared flag keeps this branch from running
                                    // twice for the image. Any exception here, including a missing
                                    // flag, is ignored.
                                    if (model.endsWith("_small") && (boolean) params.get("small")) {
                                        params.put("small", false);
                                        if (pendingRequest != null) {
                                            showImage(params, pendingRequest);
                                        }
                                    }
                                }
                            } catch (Exception exception) {

                            }
                            // Returning false leaves the failure to Glide's normal error handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // Returning false lets Glide set the loaded drawable on the target
                            // itself.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(
                            new BitmapTransformation(mApplicationContext) {
                                @Override
                                public String getId() {
                                    // Glide uses this id in its cache key, so each combination of
                                    // corner flags gets its own cached result.
                                    return "multi" + roundTopLeft + roundTopRight + roundBottomRight +
                                            roundBottomLeft; // 必须将所有的属性串接起来
                                }

                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int
                                        outHeight) {
                                    // The output always has the cell size and comes from a pooled
                                    // bitmap when one is available.
                                    Bitmap result2 = pool.get(mItemWidth,
                                            mItemHeight, Bitmap.Config.ARGB_8888);
                                    if (result2 == null) {
                                        result2 = Bitmap.createBitmap(mItemWidth,
                                                mItemHeight, Bitmap.Config.ARGB_8888);
                                    }

                                    Canvas canvas = new Canvas(result2);
                                    // A pooled bitmap can hold old pixels, so it is cleared to
                                    // transparent first.
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                    int width = toTransform.getWidth();
                                    int height = toTransform.getHeight();
                                    float scaleX = (float) mItemWidth / (float) width;
                                    float scaleY = (float) mItemHeight / (float) height;

                                    float scale;
                                    // The larger scale makes the image cover the whole cell and
                                    // crops the other axis: a 200x100 source in a 100x100 cell
                                    // gives scaleX 0.5 and scaleY 1, so scale is 1.
                                    if (scaleX > scaleY) {
                                        scale = scaleX;
                                    } else {
                                        scale = scaleY;
                                    }

                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);

                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    // The rounded-rectangle path is drawn first, as a mask.
                                    Path path = ShapePathUtils.createRoundRectPath(mItemWidth, mItemHeight, 0, 0, 0,
                                            roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
                                    canvas.drawPath(path, paint);
                                    // With SRC_IN the bitmap is kept only where the mask was
                                    // drawn, which produces the rounded corners.
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                                    // Centers the scaled bitmap: in the 200x100 example the
                                    // horizontal offset is (100 - 200) / 2 = -50, so the middle
                                    // 100 pixels show.
                                    canvas.translate((mItemWidth - (int) (width * scale)) / 2,
                                            (mItemHeight - (int) (height * scale)) / 2);
                                    canvas.drawBitmap(toTransform, matrix, paint);

                                    return result2;
                                }

                            }
                    );
            if (pendingRequest != null) {
                showImage(params, pendingRequest);
            }
        }

        public void resetRounding() {
            roundTopLeft = false;
            roundTopRight = false;
            roundBottomRight = false;
            roundBottomLeft = false;
        }
    }
}
