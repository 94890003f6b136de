/*
 * Shows one to four images, loaded from URLs with Glide, inside a fixed square whose side is
 * itemSize. loadImages chooses between a lone plain ImageView for a single URL and up to four
 * ring-outlined tiles for more, and it does so only by toggling visibility. onMeasure and onLayout
 * then read those visibility flags to size and place the children, so the images appear only after
 * a layout pass that follows loadImages. Tiles are 0.6 of itemSize and are arranged by count: side
 * by side, as a triangle, or in the four corners.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.R;

import java.util.List;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import com.bumptech.glide.Glide;
import unnamed.RoundedMaskTransformation;

// 显示1~4图片的网格
// 2~4图时，图片为正方形，设置imageSize
public class ImageGridView extends FrameLayout {

  /**
   * Tile slots 0..3 are filled in the order a URL list is read, and onLayout assumes that the
   * visible ones are a prefix starting at slot 0.
   */
  private ImageView[] imageViews = new ImageView[4];
  /**
   * Side of the whole grid and of the single image; it is also the base for the 0.6 tile size.
   */
  private final int itemSize;
  private ImageView singleImage;

  public ImageGridView(@NonNull Context context, int itemSize) {
    super(context);
    this.itemSize = itemSize;
    
    // Tiles are added as children in the order 2, 3, 1, 0, so tile 0 draws on top where tiles
    // overlap. With itemSize 100, 60px tiles at the corners overlap by 20px in the middle.
    ImageView view2 = new RingImageView(getContext());
    view2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(view2);
    view2.setVisibility(View.GONE);
    imageViews[2] = view2;
    
    ImageView view3 = new RingImageView(getContext());
    view3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(view3);
    view3.setVisibility(View.GONE);
    imageViews[3] = view3;
    
    ImageView view1 = new RingImageView(getContext());
    view1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(view1);
    view1.setVisibility(View.GONE);
    imageViews[1] = view1;
    
    ImageView view0 = new RingImageView(getContext());
    view0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(view0);
    view0.setVisibility(View.GONE);
    imageViews[0] = view0;

    // Added last and without a ring, so a single image sits above all tiles.
    singleImage = new ImageView(getContext());
    singleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    addView(singleImage);
    singleImage.setVisibility(View.GONE);
  }

  public void setUrls(List<String> urls) {
    loadImages(urls, R.drawable.ic_chat_image_loading);
  }

  /**
   * The mask size is itemSize for one URL and 0.6 of itemSize otherwise; for example, itemSize 100
   * with three URLs gives 60. Only the first four URLs are ever shown.
   */
  public void loadImages(List<String> urls, int loadingDrawableId) {
    int size = itemSize;
    if (urls.size() > 1 ) {
      size = (int) (itemSize * 0.6f);
    }

    // An empty list returns before any visibility changes, so whatever the previous call showed
    // stays on screen.
    if (urls.size() == 0) {
      return;
    }
    if (urls.size() == 1) {
      // Hiding every tile makes getVisibleCount return 0, so onLayout positions none of them.
      for (ImageView v : imageViews) {
        v.setVisibility(View.GONE);
      }
      singleImage.setVisibility(View.VISIBLE);
      Glide.with(getContext())
          .load(urls.get(0))
          .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new BitmapTransformation[]{new RoundedMaskTransformation(getContext(), size)})
          .placeholder(loadingDrawableId)
          .dontAnimate()
          .into(singleImage);
    } else {
      singleImage.setVisibility(View.GONE);
      // Fills slots from 0 upward and hides the rest, so the visible tile count becomes
      // min(urls.size(), 4).
      for (int i = 0; i < imageViews.length; i++) {
        if (i < urls.size()) {
          imageViews[i].setVisibility(View.VISIBLE);
          Glide.with(getContext())
              .load(urls.get(i))
              .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new BitmapTransformation[]{new RoundedMaskTransformation(getContext(), size)})
              .placeholder(R.drawable.ic_chat_image_loading)
              .dontAnimate()
              .into(imageViews[i]);
        } else {
          imageViews[i].setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The incoming specs are ignored, and the grid always reports itemSize by itemSize.
    int width = itemSize;
    int height = itemSize;
    int squareSize = itemSize;
    // 单图
    if (singleImage.getVisibility() == View.VISIBLE) {
      DisplayUtil.measureSquare(singleImage, squareSize);
    }

    // 多图
    int imageSize = (int) (itemSize * 0.6f);
    for (ImageView image : imageViews) {
      if (image.getVisibility() == View.VISIBLE) {
        DisplayUtil.measureExactly(image, imageSize, imageSize);
      }
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Only tiles are counted. A count of 1 does not come from loadImages, because one URL uses
    // singleImage instead.
    int visibleCount = getVisibleCount();
    if (singleImage.getVisibility() == View.VISIBLE) {
      DisplayUtil.layoutAt(singleImage, 0, 0);
    }
    if (visibleCount == 1) {
      DisplayUtil.layoutAt(imageViews[0], 0, 0);
    } else if (visibleCount == 2) {
      // Two tiles sit on the left and right edges and are vertically centred. With itemSize 100
      // and 60px tiles, both have y=20 and tile 1 has x=40.
      DisplayUtil.layoutAt(imageViews[0], 0, (getMeasuredHeight() - imageViews[0].getMeasuredHeight()) / 2);
      DisplayUtil.layoutAt(imageViews[1], getMeasuredWidth() - imageViews[1].getMeasuredWidth(), (getMeasuredHeight() - imageViews[1].getMeasuredHeight()) / 2);
    } else if (visibleCount == 3) {
      // Three tiles form a triangle: tile 0 is centred at the top (x=20 when itemSize is 100), and
      // tiles 1 and 2 sit in the bottom corners at y=40.
      DisplayUtil.layoutAt(imageViews[0], (getMeasuredWidth() - imageViews[0].getMeasuredWidth()) / 2, 0);
      DisplayUtil.layoutAt(imageViews[1], 0, getMeasuredHeight() - imageViews[1].getMeasuredHeight());
      DisplayUtil.layoutAt(imageViews[2], getMeasuredWidth() - imageViews[2].getMeasuredWidth(), getMeasuredHeight() - imageViews[2].getMeasuredHeight());
    } else if (visibleCount == 4) {
      DisplayUtil.layoutAt(imageViews[0], 0, 0);
      DisplayUtil.layoutAt(imageViews[1], getMeasuredWidth() - imageViews[1].getMeasuredWidth(), 0);
      DisplayUtil.layoutAt(imageViews[2], 0, getMeasuredHeight() - imageViews[2].getMeasuredHeight());
      DisplayUtil.layoutAt(imageViews[3], getMeasuredWidth() - imageViews[3].getMeasuredWidth(), getMeasuredHeight() - imageViews[3].getMeasuredHeight());
    }
  }

  /**
   * singleImage is deliberately excluded; it is checked separately in onLayout.
   */
  private int getVisibleCount() {
    int count = 0;
    for (ImageView view : imageViews) {
      if (view.getVisibility() == VISIBLE) {
        count++;
      }
    }
    return count;
  }

  /**
   * Draws a white 2dp circular outline over the normally drawn image.
   */
  class RingImageView extends ImageView {

    private float strokeWidth = DisplayUtil.dpToPx(2);
    private Paint paint;

    public RingImageView(Context context) {
      super(context);
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(0xffffffff);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float mw = getMeasuredWidth();
      float mh = getMeasuredHeight();
      // The radius subtracts the stroke width because a stroke straddles its path. With a height
      // of 60 and a 4px stroke, the radius is 28 and the outer edge reaches 30. Only the height is
      // used, which suits the square tiles.
      canvas.drawCircle(mw / 2, mh / 2, (mh - strokeWidth) / 2, paint);
    }
  }
}
