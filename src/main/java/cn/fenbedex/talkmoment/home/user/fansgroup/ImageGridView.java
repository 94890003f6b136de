/*
 * Shows one row of exactly four square thumbnails built from a JSON array of image entries, or
 * hides itself. setModel turns up to four entries into cell views that store only a URL. Glide
 * loads each cell's image when the cell is attached to the window, and releaseImages clears the
 * current cells' images before they are replaced. onMeasure and onLayout place the cells left to
 * right, separated by a fixed gap.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;

public class ImageGridView extends FrameLayout {

    int gap = DisplayUtil.dpToPx(2);

    public ImageGridView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setModel(JSONArray images) {
        if (images == null || images.length() == 0) {
            setVisibility(GONE);
            return;
        }


        ArrayList<ImageGridCellView> viewList = new ArrayList<>();
        // Only the first four entries are examined, so one unusable entry among them hides the
        // grid even when later entries are valid.
        int total = Math.min(4, images.length());
        for (int i = 0; i < total; i++) {
            ImageGridCellView cellView = new ImageGridCellView(getContext());
            try {
                // Each entry is turned into text and parsed as a JSON object; an entry that fails
                // to parse, or lacks a required key, throws and is skipped by the empty catch,
                // producing no cell.
                JSONObject item = new JSONObject(images.getString(i));
                boolean hasSrc = item.has("src");
                String source = item.optString("src");

                // Entries without src take their URL from cover_img, preferring its thumb over its
                // src, and show the overlay badge.
                if (!hasSrc) {
                    String cover = item.getJSONObject("cover_img").getString("src");
                    String coverThumb = item.getJSONObject("cover_img").optString("thumb");
                    if (!JsonUtils.isEmpty(coverThumb)) {
                        cellView.setImage(coverThumb, true);
                        viewList.add(cellView);
                    } else if (!JsonUtils.isEmpty(cover)) {
                        cellView.setImage(cover, true);
                        viewList.add(cellView);
                    }
                    // Skips the plain-image path whether or not a cell was added.
                    continue;
                }

                if (JsonUtils.isEmpty(source)) {
                    continue;
                }

                // The thumb URL is preferred; the full source is used only when thumb is empty.
                String thumb = item.optString("thumb");
                if (JsonUtils.isEmpty(thumb)) {
                    cellView.setImage(source, false);
                } else {
                    cellView.setImage(thumb, false);
                }
                viewList.add(cellView);
            } catch (Exception e) {
            }
        }

        // With fewer than four usable cells the whole grid is hidden, and any existing children
        // are left in place.
        if (viewList.size() < 4) {
            setVisibility(GONE);
            return;
        }

        // The previous cells' images are cleared while those cells are still children, before they
        // are removed.
        releaseImages();

        removeAllViews();

        setVisibility(VISIBLE);

        for (ImageGridCellView cellView : viewList) {
            addView(cellView);
        }
    }

    public void releaseImages() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ImageGridCellView) {
                ((ImageGridCellView) childView).recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example with a width of 400px and a gap of 6px: (400 - 18) / 4 = 95, giving four 95px
        // cells in a 95px-tall row.
        int cellWidth = (width - 3 * gap) / 4;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            DisplayUtil.measureExactly(childView, cellWidth, cellWidth);
        }

        setMeasuredDimension(width, cellWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int tx = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i);
            DisplayUtil.layoutAt(itemView, tx, 0);
            tx += itemView.getMeasuredWidth() + gap;
        }
    }

    class ImageGridCellView extends FrameLayout {

        private ImageView imageView;

        private String imageUrl;

        private View overlayView;

        public ImageGridCellView(@NonNull Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);

            overlayView = new View(context);
            overlayView.setBackgroundResource(R.drawable.qz_biaoxuan);
            addView(overlayView);
        }

        /**
         * Only records the URL and the overlay state; nothing loads until the cell is attached, so
         * this must run before the cell goes on screen.
         */
        public void setImage(String image, boolean isLongImage) {
            imageUrl = image;
            if (isLongImage) {
                overlayView.setVisibility(VISIBLE);
            } else {
                overlayView.setVisibility(GONE);
            }
        }

        public void recycle() {
            GifImageUtils.clearImage(imageView);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Because loading happens here, a cell that is detached and attached again reloads
            // from imageUrl, showing the placeholder until the image arrives.
            Glide.with(getContext())
                    .load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.v_placeholder).into(imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(width, height);
            DisplayUtil.measureExactly(imageView, width, height);

            // The overlay is always a 40dp square centered on the cell, whatever the cell's size.
            DisplayUtil.measureExactly(overlayView, DisplayUtil.dpToPx(40), DisplayUtil.dpToPx(40));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(imageView, 0, 0);

            DisplayUtil.layoutAt(overlayView, (getMeasuredWidth() - overlayView.getMeasuredWidth()) / 2, (getMeasuredHeight() - overlayView.getMeasuredHeight()) / 2);
        }
    }
}
