/*
 * A full-screen container that switches between a content view and three overlay states: empty,
 * network error and loading. The overlays are added in that order, so loading draws on top.
 * setContent inserts the content at index 0, beneath all of them. Loading is visible at first.
 * showLoading, showError, setEmptyVisible and hideStates each start or stop the spinner and toggle
 * the other overlays.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 缺省背景图，无网络背景图，正在加载的全屏控制器
 */

public class StateLayout extends FrameLayout{

    private EmptyStateView emptyView;
    private NetworkErrorView errorView;
    private LoadingView loadingView;
    private View contentView;

    public StateLayout(@NonNull Context context) {
        super(context);

        emptyView = new EmptyStateView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView);

        errorView = new NetworkErrorView(context);
        errorView.setVisibility(GONE);
        addView(errorView);

        loadingView = new LoadingView(context);
        addView(loadingView);
    }

    public void setConfig(StatusConfig config){
        emptyView.setConfig(config);
        // A false value hides the empty view; a true value does not show it by itself.
        if (!config.showEmpty){
            setEmptyVisible(false);
        }

        if (config.translucentLoading){
            // Translucent black leaves the content faintly visible under the spinner; otherwise
            // the loading layer is opaque light gray.
            loadingView.setBackgroundColor(0x33000000);
        } else {
            loadingView.setBackgroundColor(0XFFE6E6E6);
        }

    }

    public void setEmptyVisible(boolean visible){
        if (visible){
            emptyView.setVisibility(View.VISIBLE);
        } else{
            emptyView.setVisibility(GONE);
        }
        // The spinner is stopped and hidden whichever way the empty view is toggled.
        loadingView.hide();

    }

    public void showLoading(){
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        loadingView.show();
    }

    public void hideStates() {
        loadingView.hide();
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        loadingView.hide();
        // The empty view is left as it is, but the error view was added after it and so draws over
        // it.
        errorView.setVisibility(VISIBLE);
    }

    public void setOnRetryListener(OnClickListener retryListener){
        errorView.setOnRetry(retryListener);
    }

    public void setContent(View contentView){
        // Removes the previous content only while it is still a child here. The new content then
        // goes in at index 0, beneath the overlays.
        if (this.contentView != null && indexOfChild(this.contentView) != -1){
            removeView(this.contentView);
        }

        this.contentView = contentView;
        addView(this.contentView, 0);
    }

    public void hideLoading() {
        loadingView.hide();
    }
}
