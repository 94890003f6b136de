/*
 * Shows several images from a chat item's extra in a grid of up to three columns, and opens the
 * player at the tapped image's index. onModelChanged parses the extra into a FireworksImgModel and
 * rebuilds the grid with one ImageItem2 per image map. The grid sizes its cells in onMeasure and
 * places them row by row in onLayout. A player result rebuilds the grid, and release cancels each
 * cell's load before removing it.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.chat.list.ActionEvents;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.chat.list.ImageContentView;
import cn.fenbedex.talkmoment.lab.LabTracker;

import java.util.Map;

import unnamed.AudioPlayer;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import unnamed.JsonUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class WaGroupStreamCombinationMultiImageCard extends WaGroupStreamCombinationBasicCard {

    private ImageGridLayout mContentView;
    /**
     * Gap between grid cells, used by both the grid's measure and layout.
     */
    private int mMoreImagePadding = DisplayUtil.dpToPx(1);

    private FireworksImgModel mFireworksImgModel;

    public WaGroupStreamCombinationMultiImageCard(@NonNull Context context) {
        super(context);
        mContentView = new ImageGridLayout(context);

        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int schoolWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The grid gets an exact width and an unspecified height, and the card adds mGap below it.
        mContentView.measure(MeasureSpec.makeMeasureSpec(schoolWidth, MeasureSpec.EXACTLY), 0);
        setMeasuredDimension(schoolWidth, 0 + mContentView.getMeasuredHeight() + mGap);
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, 0, 0);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        // super runs first so mModel is set before a cell's click reads it.
        super.onModelChanged(model);
        mFireworksImgModel = new FireworksImgModel(model.getExtra());
        mContentView.setImages(mFireworksImgModel);
    }

    @Override
    public void release() {
        super.release();
        mContentView.clearItems();
    }

    @Override
    public View getContent() {
        return mContentView;
    }

    /**
     * One grid cell; map is that image's entry in the model, and index is its position, passed to
     * the player on tap.
     */
    class ImageItem2 extends ImageContentView {

        private DrawableRequestBuilder imageRequest;

        public ImageItem2(Context context, final Map map, final int index) {
            super(context);
            // Loading starts as soon as the cell is built.
            loadImage(map);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(index);
                }
            });
        }

        private void openImage(int index) {
            // Tracking is wrapped in a try so a failure there does not stop the image from
            // opening.
            try {
                if (mFireworksImgModel.getTitle() != null) {
                    LabTracker.getInstance().track(ActionEvents.make("action_img_start", mFireworksImgModel.getTitle()));
                }
            }catch (Exception e){}
            // Opens only when the URL at this index is non-empty, the type is 999 and the index is
            // within the image count.
            if (mFireworksImgModel != null && !TextUtils.isEmpty(mFireworksImgModel.getUrl(index)) && mFireworksImgModel.type == 999 && index < mFireworksImgModel.getCount()) {
                mFireworksImgModel.addCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        // A player result rebuilds the whole grid from the same model.
                        mContentView.setImages(mFireworksImgModel);
                    }
                });
                if (mModel.getData() instanceof ChatDataWrapper) {
                    mFireworksImgModel.legoId = ((ChatDataWrapper) mModel.getData()).legoId;
                }
                AudioPlayer.getInstance().play(mFireworksImgModel, index);
            }
        }

        /**
         * Loads the map's "src" center-cropped with a placeholder. If a "_small" URL fails while
         * the map's "small" flag is true, the flag is set false and the image is shown again,
         * once. A missing or non-Boolean "small" entry throws inside the try and is swallowed, so
         * no retry happens.
         */
        private void loadImage(final Map map) {
            if (JsonUtils.isNoNetwork(getContext())) { return;}
            final String srcSmall = (String) map.get("src");
            imageRequest = Glide.with(getContext()).load(srcSmall).placeholder(2131231485).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    try {
                        if (e != null && model.endsWith("_small")) {
                            if ((Boolean) map.get("small")) {
                                map.put("small", false);
                                if (imageRequest != null) {
                                    showImage(map, imageRequest);
                                }
                            }
                        }
                    } catch (Exception e1) {

                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide set the drawable as usual.
                    return false;
                }
            }).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE);
            if (imageRequest != null) {
                showImage(map, imageRequest);
            }
        }
    }

    class ImageGridLayout extends FrameLayout {

        public ImageGridLayout(Context context) {
            super(context);
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            final int schoolWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int schoolHeight = MeasureSpec.getSize(heightMeasureSpec);

            // A single child is measured unspecified and the grid takes its height. Two children
            // each get half the width minus one padding; more get a third minus two paddings. E.g.
            // 1080 px, 3 px padding, 5 images: cell 358, rows (5-1)/3+1 = 2, grid height 2*358 + 3 = 719.
            if (getChildCount() == 1) {
                // Both specs are 0, meaning unspecified, so the single child picks its own size.
                getChildAt(0).measure(0, 0);
                setMeasuredDimension(schoolWidth, getChildAt(0).getMeasuredHeight());
            } else if (getChildCount() > 1) {
                int width = (schoolWidth - mMoreImagePadding * 2) / 3;
                if (getChildCount() == 2) {
                    width = (schoolWidth - mMoreImagePadding) / 2;
                }
                int rowCount = (getChildCount() - 1) / 3 + 1;
                int height = width * rowCount + mMoreImagePadding * (rowCount - 1);
                for (int i = 0; i < getChildCount(); i++) {
                    DisplayUtil.measureExactly((ImageItem2) getChildAt(i), width, width);
                }
                // The incoming height is added to the cells' height; the card passes 0, so the
                // grid height is just the rows.
                setMeasuredDimension(schoolWidth, schoolHeight + height);
            } else {
                // With no children, the grid reports the size it was given.
                setMeasuredDimension(schoolWidth, schoolHeight);
            }

        }

        @Override
        protected void onLayout(boolean isChanged, int l, int t, int r, int b) {

            // Cell i goes to column i % 3 and row i / 3, each step being the cell size plus the
            // padding; for example, i = 4 with cell 358 and padding 3 lands at x = 361, y = 361.
            for (int i = 0; i < getChildCount(); i++) {
                ImageItem2 child = (ImageItem2) getChildAt(i);
                DisplayUtil.layoutAt(child, i % 3 * (child.getMeasuredWidth() + mMoreImagePadding), i / 3 * (child.getMeasuredHeight() + mMoreImagePadding));
            }
        }

        /**
         * Existing cells' loads are cancelled before rebuilding; a count of 0 leaves the grid
         * empty.
         */
        public void setImages(FireworksImgModel fireworksImgModel) {
            clearItems();
            removeAllViews();
            int size = fireworksImgModel.getCount();
            for (int i = 0; i < size; i++) {
                addView(new ImageItem2(getContext(), fireworksImgModel.getImageMap(i), i));
            }
        }

        /**
         * Cancels each cell's pending load, then removes all cells.
         */
        public void clearItems() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ImageContentView) {
                    ((ImageContentView) getChildAt(i)).cancelLoad();
                }
            }
            removeAllViews();
        }
    }
}
