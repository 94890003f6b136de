/*
 * Static helpers for screen metrics, dp/px conversion, manual measuring and placing of views,
 * touch hit-testing, resource lookup, Glide loading of round-cornered images and GradientDrawable
 * backgrounds. init must run first: it stores a Context and its DisplayMetrics in static fields
 * that every conversion, resource and status-bar method reads. The layout helpers follow Android's
 * two passes: measureExactly or measureDpExact sets measured sizes, then layoutAt and the
 * centering methods place the view from those measured sizes. The status-bar height is computed
 * once and kept in a static cache.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;

public class DisplayUtil {

    /**
     * Filled by init; every dp/px conversion and screen-size getter reads density or pixel sizes
     * from it.
     */
    public static DisplayMetrics metrics;

    public static Context context;

    /**
     * -1 marks "not yet computed"; any value of 0 or more is returned directly by
     * getStatusBarHeight.
     */
    private static int statusBarHeightCache = -1;

    public static void init(Context context) {
        DisplayUtil.context = context;
        metrics = DisplayUtil.context.getResources().getDisplayMetrics();
    }

    /**
     * Removes the view from its ViewGroup parent so it can be added to another container, then
     * returns the same view for chaining; a null view is passed through.
     */
    public static View detachFromParent(View view) {

        if (view != null) {

            ViewParent parentView = view.getParent();

            if (parentView != null && parentView instanceof ViewGroup) {

                ((ViewGroup) parentView).removeView(view);
            }
        }

        return view;
    }

    /**
     * 得到View距离屏幕顶端的距离
     */
    public static int getScreenY(View view) {
        // Index 1 of the location array is the y coordinate in screen space, so the status bar
        // height is included.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 获取 View 在屏幕上的底部 y 坐标。
     *
     * @param view 目标 View
     * @return View 底部在屏幕上的 y 坐标
     */
    public static int getBottomY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The bottom is the on-screen top plus the current laid-out height, so it is only
        // meaningful after layout.
        return location[1] + view.getHeight();
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 16dp gives 44.0, which rounds to 44px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * metrics.density);
    }

    public static int dipToPx(int dipValue) {

        return Math.round(dipValue * metrics.density);

    }


    public static int pxToDp(int px) {
        // Inverse of dpToPx with rounding: 44px at density 2.75 gives 16dp.
        return Math.round(px / metrics.density);
    }

    /**
     * Keeps the fraction until after scaling: 0.5dp at density 3 gives 1.5, which rounds to 2px.
     */
    public static int floatDpToPx(float dp) {
        return Math.round(dp * metrics.density);
    }



    /**
     * Uses measured sizes, so both views must already be measured, and the parent is cast to View.
     * With parent width 301 and child width 100, integer division gives left 100.
     */
    public static final void centerInParent(View view) {
        if (view.getParent() == null) return;
        View parent = (View) view.getParent();
        final int left = (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2;
        final int top = (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2;
        layoutAt(view, left, top);

    }

    /**
     * Forces an exact square measure, ignoring the view's own layout params.
     */
    public static void measureSquare(View view, int size) {
        measureExactly(view, size, size);
    }

    public static void measureExactly(View view, int width, int height) {
        view.measure(
              View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Right and bottom come from the measured size, so the view must be measured before this call
     * or it is laid out with zero size.
     */
    public static void layoutAt(View view, int left, int top) {
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    /**
     * Returns 0 without touching the cache when DeviceUtils reports no status bar support;
     * otherwise the first result, including the 18dp fallback, is cached and the system lookup is
     * never repeated.
     */
    public static int getStatusBarHeight() {
        if (!DeviceUtils.isStatusBarSupported()) return 0;
        if (statusBarHeightCache >= 0) return statusBarHeightCache;
        // getIdentifier yields 0 when the platform has no such dimen, which sends the code to the
        // fallback.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0
              ? context.getResources().getDimensionPixelSize(resourceId)
              : 0;
        if (height > 0) {
            statusBarHeightCache = height;
            return statusBarHeightCache;
        }
        // 取不到时回退到 18dp
        statusBarHeightCache = dpToPx(18);
        return statusBarHeightCache;
    }

    /**
     * A fixed 48dp, not read from the current theme.
     */
    public static int getActionBarHeight() {
        return dpToPx(48);
    }

    public static int getDimenPx(int resId) {

        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getColorRes(int resId) {

        // API 23 added the getColor overload that takes a Theme; null is passed, and older
        // releases use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return context.getResources().getColor(resId, null);
        } else {

            return context.getResources().getColor(resId);
        }
    }

    public static int getThemeColor() {

        return getColorRes(R.color.wa_theme_color);
    }

    /**
     * Compares raw screen coordinates of the event with the view's on-screen rectangle, shifted by
     * its scroll offsets. The bounds are strict, so edges count as outside: for a view at screen y
     * 100 with measured height 50, rawY 100 gives false and rawY 120 gives true.
     */
    public static boolean isTouchInside(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        final int top = loc[1] - view.getScrollY();
        final int bottom = top + view.getMeasuredHeight();
        final int left = loc[0] - view.getScrollX();
        final int right = left + view.getMeasuredWidth();
        final int y = (int) event.getRawY();
        final int x = (int) event.getRawX();
        return y > top && y < bottom && x > left && x < right;
    }

    public static String getStringRes(int resId) {
        return context.getResources().getString(resId);
    }

    public static int getDefaultMargin() {
        return dpToPx(16);
    }


    /**
     * Centers the view vertically on parent at a given left. When the view is not a direct child
     * of parent, parent's top is added so both share the coordinates of a common container: parent
     * top 40, height 100, view height 20 gives top 40 + 40 = 80.
     */
    public static void alignVerticalCenter(final View view, final View parent, final int left) {
        int top = (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2;
        int parentTop = parent.getTop();
        // 当目标位于父布局内时，传入的 parent 已经是其直接父布局，无需再加 parentTop
        top += (view.getParent() == parent ? 0 : parentTop);
        layoutAt(view, left, top);
    }


    /**
     * Horizontal counterpart of alignVerticalCenter: parent's left is added only when the view is
     * not a direct child of parent.
     */
    public static void alignHorizontalCenter(final View view, final View parent, final int top) {
        int left = (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2;
        left += (view.getParent() == parent ? 0
                                            : parent.getLeft());
        layoutAt(view, left, top);
    }

    /**
     * Centers on both axes, adding parent's left and top only when the view lives outside parent,
     * as in the two align methods.
     */
    public static void centerOn(final View view, final View parent) {
        int left = (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2;
        int top = (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2;
        int parentLeft = parent.getLeft();
        int parentTop = parent.getTop();
        left += (view.getParent() == parent ? 0 : parentLeft);
        top += (view.getParent() == parent ? 0 : parentTop);
        layoutAt(view, left, top);
    }


    ////********************************************加载图片、容器布局相关****************************//////////


    public static void loadRoundImage(final ImageView imageView, final String url, final int width, final int height, final int radius) {
        // Rounds all four corners.
        loadRoundImageCorners(imageView, url, width, height, radius, true, true, true, true);
    }

    public static void loadRoundImageCorners(final ImageView imageView, final String url, final int width, final int height, final int radius, final boolean topLeft, final boolean topRight, final boolean bottomRight, final boolean bottomLeft) {
        // Glide keeps the original download on disk, and the transformation first crops it to
        // width by height and then rounds the chosen corners.
        Glide.with(imageView.getContext())
              .load(url)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .transform(new BitmapTransformation(imageView.getContext().getApplicationContext()) {
                             @Override
                             public String getId() {
                                 // Glide uses this id as the cache key of the transformed result,
                                 // so every parameter is part of it; otherwise two loads of one
                                 // url with different sizes or corners would share a cached
                                 // bitmap.
                                 return url + radius + topLeft + topRight + bottomRight + bottomLeft + height + width;
                             }

                             @Override
                             protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                 final Bitmap source = WaBitmapUtil.getSuitCoverBitmap(toTransform, width, height);
                                 final Bitmap cropped = WaBitmapUtil.createRoundCornerBitmap(source, radius, topLeft, topRight, bottomRight, bottomLeft);
                                 // Frees the cover-cropped intermediate; only cropped is handed
                                 // back to Glide.
                                 source.recycle();
                                 return cropped;
                             }
                         }
              )
              .into(imageView);

    }

    /**
     * 加载资源里的圆角图片
     *
     * @param imageView 目标 ImageView
     * @param res       资源 id
     * @param width     输出宽度
     * @param height    输出高度
     * @param radius    圆角半径
     * @param topLeft   左上是否圆角
     * @param topRight  右上是否圆角
     * @param bottomRight 右下是否圆角
     * @param bottomLeft  左下是否圆角
     */
    public static void loadResRoundImage(final ImageView imageView, final int res, final int width, final int height, final int radius, final boolean topLeft, final boolean topRight, final boolean bottomRight, final boolean bottomLeft) {
        Glide.with(imageView.getContext())
              .load(res)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .transform(new BitmapTransformation(imageView.getContext().getApplicationContext()) {
                             @Override
                             public String getId() {
                                 // The leading "" turns the chain into string concatenation;
                                 // without it res + radius would be added as ints, so res 5 and
                                 // radius 8 would both start the key as 13.
                                 return "" + res + radius + topLeft + topRight + bottomRight + bottomLeft + height + width;
                             }

                             @Override
                             protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                 Bitmap bt = WaBitmapUtil.getSuitCoverBitmap(toTransform, width, height);
                                 Bitmap br = WaBitmapUtil.createRoundCornerBitmap(bt, radius, topLeft, topRight, bottomRight, bottomLeft);
                                 bt.recycle();
                                 return br;
                             }
                         }
              )
              .into(imageView);
    }


    /**
     * 给View设置圆角背景
     *
     * @param view   目标 View
     * @param color  背景颜色
     * @param radius 圆角半径
     */
    public static void setRoundRadiusBackground(final View view, final int color, final int radius) {
        setRoundedBackground(view, color, radius, true, true, true, true);
    }

    /**
     * 给View设置按指定角圆角的背景
     *
     * @param view      目标 View
     * @param color     背景颜色
     * @param radius    圆角半径
     * @param topLeft   左上是否圆角
     * @param topRight  右上是否圆角
     * @param bottomRight 右下是否圆角
     * @param bottomLeft  左下是否圆角
     */
    public static void setRoundedBackground(final View view, final int color, final int radius, final boolean topLeft, final boolean topRight, final boolean bottomRight, final boolean bottomLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Four (x, y) radius pairs in the order top-left, top-right, bottom-right, bottom-left;
        // unselected corners stay 0 and remain square. Only the top corners at radius 12 give
        // {12,12,12,12,0,0,0,0}.
        float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        if (topLeft) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if (topRight) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if (bottomRight) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if (bottomLeft) {
            radii[6] = radius;
            radii[7] = radius;
        }
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(color);
        // setBackground needs API 16.
        view.setBackground(gradientDrawable);
    }

    /**
     * 创建统一圆角的纯色背景
     */
    public static Drawable createRoundDrawable(int radius, int color) {
        // One radius for all corners; the drawable is returned unattached, for the caller to set
        // on a view.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * 创建统一圆角的水平渐变背景
     */
    public static Drawable createGradientDrawable(int radius, int colorStart, int colorEnd) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        // The gradient runs from colorStart on the left edge to colorEnd on the right.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{colorStart, colorEnd});
        return gradientDrawable;
    }

    /**
     * 将所有 View 设置为隐藏
     */
    public static void hideAll(View ... views) {
        // GONE also frees the layout space; a null entry in views throws.
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * 将所有 View 设置为显示
     */
    public static void showAll(View ... views) {

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 通用像素转 dp
     *
     * @param measureSpec MeasureSpec.getSize 的返回值
     * @return dp 值
     */
    @SuppressWarnings("unused")
    public static int getSizeDp(int measureSpec) {
        // Takes only the size bits of the MeasureSpec, dropping the mode, then divides by density
        // and rounds.
        return Math.round(View.MeasureSpec.getSize(measureSpec) / metrics.density);
    }

    /**
     * 用 dp 单位测量视图：dpToPx 后精确测量
     * @param view 目标 View
     * @param widthDp 宽度 dp
     * @param heightDp 高度 dp
     */
    @SuppressWarnings("unused")
    public static void measureDp(View view, int widthDp, int heightDp) {
        measureDpExact(view, widthDp, heightDp);
    }

    /**
     * 用 dp 单位测量正方形视图
     * @param view 目标 View
     * @param sizeDp 边长 dp
     */
    @SuppressWarnings("unused")
    public static void measureSquareDp(View view, int sizeDp) {
        measureDpExact(view, sizeDp, sizeDp);
    }

    /**
     * 用 dp 单位做精确测量：width/height 单位均为 dp
     * @param view 目标 View
     * @param widthDp 宽度 dp
     * @param heightDp 高度 dp
     */
    @SuppressWarnings("unused")
    public static void measureDpExact(View view, int widthDp, int heightDp) {
        // Converts both sizes to pixels with dpToPx, then measures exactly like measureExactly.
        view.measure(
              View.MeasureSpec.makeMeasureSpec(dpToPx(widthDp), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(dpToPx(heightDp), View.MeasureSpec.EXACTLY)
        );
    }

    /**
     * 计算居中偏移量
     * 用于将一个尺寸在另一个尺寸中居中的偏移值计算
     * 计算：(parentSize - childSize) / 2
     * @param parentSize 父视图尺寸
     * @param childSize 子视图尺寸
     * @return 居中偏移量
     */
    @SuppressWarnings("unused")
    public static final int centerOffset(int parentSize, int childSize) {
        // The shift halves the difference but rounds toward negative infinity: a difference of -1
        // gives -1, while / 2 would give 0.
        return (parentSize - childSize) >> 1;
    }


}
