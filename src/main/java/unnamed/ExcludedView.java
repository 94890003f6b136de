package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.fenbedex.talkmoment.AppContext;

/**
 * The root view of the main activity. From bottom to top it holds the home screen, the page layer
 * (pages and popups), the dialog layer, the overlay layer and the loading indicator.
 */
public class ExcludedView extends FrameLayout {

    /**
     * The overlay layer: views attached here cover everything else until detached.
     */
    public static class OverlayLayer extends FrameLayout {
        public OverlayLayer(android.content.Context context) {
            super(context);
        }

        public void attach(View view) {
            if (view == null || view.getParent() == this) {
                return;
            }
            DisplayUtil.detachFromParent(view);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void detach(View view) {
            if (view != null && view.getParent() == this) {
                removeView(view);
            }
        }

        /**
         * Back removes the top overlay. Returns false when there is none.
         */
        public boolean closeTop() {
            if (getChildCount() == 0) {
                return false;
            }
            View top = getChildAt(getChildCount() - 1);
            if (top instanceof OverlayView) {
                ((OverlayView) top).dismiss();
            } else {
                detach(top);
            }
            return true;
        }
    }

    private final Activity activity;
    private final HomePageView mainView;
    private final PopupManager pageLayer;
    private final DialogManager dialogLayer;
    private final OverlayLayer overlayLayer;
    private final ProgressBar loadingView;
    private int loadingCount;

    public ExcludedView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutParams full = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pageLayer = new PopupManager(activity);
        dialogLayer = new DialogManager(activity);
        overlayLayer = new OverlayLayer(activity);
        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(GONE);
        // The layers exist before the home screen is built, which may already open the login page.
        AppContext.getInstance().attach(this);

        mainView = new HomePageView(activity);
        addView(mainView, full);
        addView(pageLayer, new LayoutParams(full));
        addView(dialogLayer, new LayoutParams(full));
        addView(overlayLayer, new LayoutParams(full));
        LayoutParams loadingParams = new LayoutParams(DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48));
        loadingParams.gravity = Gravity.CENTER;
        addView(loadingView, loadingParams);
    }

    public Activity getActivity() {
        return activity;
    }

    public HomePageView getMainView() {
        return mainView;
    }

    public PopupManager getPageLayer() {
        return pageLayer;
    }

    public DialogManager getDialogLayer() {
        return dialogLayer;
    }

    public OverlayLayer getOverlayLayer() {
        return overlayLayer;
    }

    public void addOverlay(View view) {
        overlayLayer.attach(view);
    }

    public void showLoading() {
        loadingCount++;
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingCount = Math.max(0, loadingCount - 1);
        if (loadingCount == 0) {
            loadingView.setVisibility(GONE);
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void onResume() {
        mainView.onResume();
    }

    public void onPause() {
        mainView.onPause();
    }

    /**
     * Back while loading drops the loading indicator. Returns false when it was not showing.
     */
    public boolean handleBack() {
        if (loadingView.getVisibility() != VISIBLE) {
            return false;
        }
        loadingCount = 0;
        loadingView.setVisibility(GONE);
        return true;
    }

    /**
     * Closes the top page or popup. Returns false when none is open.
     */
    public boolean closeTop() {
        return pageLayer.closeTop();
    }

    /**
     * Dark status bar icons (for light pages) or light ones.
     */
    public void setIphoneStatusBarDark(boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
