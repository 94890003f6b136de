/*
 * Builds the group profile screen: a title bar on top and, under it, a StateLayout wrapping a
 * ScrollView that holds a FansGroupDetailView. Construction tracks an event, adds the info action
 * only for the host or a member, and starts the first fetch. The same loadDetail path is reused by
 * the retry button and by the detail view's update listener. Each successful fetch fills the one
 * FansGroupModel instance in place and re-binds it into the detail view, so the edit dialog, the
 * detail view and this layout all share that model.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupEditDialog;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.widget.TitleBar;

import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.PopupManager;
import unnamed.StateLayout;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;

/**
 * 圈子资料页面
 */
public class FansDetailLayout extends ViewGroup {

    private TitleBar titleBar;
    private FansGroupDetailView content;
    private StateLayout stateLayout;

    /**
     * Shared with the edit dialog and refilled in place by every fetch, so the dialog-closed
     * callback can re-bind it without fetching again.
     */
    private FansGroupModel fansGroupModel;

    public FansDetailLayout(final Context context, final FansGroupModel groupModel) {
        super(context);

        setBackgroundColor(0xFFF1F3F5);

        fansGroupModel = groupModel;

        EventTracker.getInstance().trackEvent(context, "fanquan_timeline_detail");

        titleBar = new TitleBar(context);
        titleBar.setTitle("圈子资料");

        // Only the host or a listed member gets the info action; for everyone else the title bar
        // has no action at all.
        if (fansGroupModel.isCurrentUserHost() || fansGroupModel.hasMember(UserManager.getInstance().getUserId())) {
            titleBar.setActionDrawable(R.drawable.fan_group_info);
            titleBar.setAction(new DelayedTask() {
                @Override
                public void execute() {
                    final FansGroupEditDialog fansGroupEditDialog = new FansGroupEditDialog(context, fansGroupModel);

                    // When the edit dialog closes, the content is re-bound from the same model
                    // object, so changes the dialog made to it show up without a network round
                    // trip.
                    AppContext.getInstance().showPopup(fansGroupEditDialog, new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onClosed() {
                            // 刷新页面
                            content.setFansGroupModel(fansGroupModel);
                        }
                    });
                }
            });
        }

        addView(titleBar);

        content = new FansGroupDetailView(context);
        // Lets the detail view trigger a fresh fetch through the same path as the first load.
        content.setUpdateListener(new DelayedTask() {
            @Override
            public void execute() {
                loadDetail(groupModel.groupId);
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);

        stateLayout = new StateLayout(context);
        stateLayout.setContent(scrollView);
        stateLayout.setOnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadDetail(groupModel.groupId);
            }
        });

        addView(stateLayout);

        // Started last, after every child exists, because the callback touches stateLayout and
        // content.
        loadDetail(groupModel.groupId);
    }

    private void loadDetail(final String groupId) {
        FansGroupManager.getInstance().fetchDetail(groupId, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null result counts as failure: the error state with its retry button is shown
                // and the model is left untouched.
                if (jsonObject == null) {
                    stateLayout.showError();

                    return;
                }

                // On success the loading state is hidden, the JSON is merged into the existing
                // model, the view is re-bound, and a layout pass is requested because the content
                // height may have changed.
                stateLayout.hideLoading();

                FansGroupManager.fillGroup(jsonObject, fansGroupModel);

                content.setFansGroupModel(fansGroupModel);

                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(titleBar, width, 0);
        // The state layout gets exactly what is left under the title bar, e.g. a 1920 px height
        // with a 144 px title bar leaves 1776 px.
        DisplayUtil.measureExactly(stateLayout, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentY = 0;

        // Children stack from the top-left: the title bar at y 0, the state layout directly under
        // it.
        DisplayUtil.layoutAt(titleBar, 0, currentY);
        currentY += titleBar.getMeasuredHeight();

        DisplayUtil.layoutAt(stateLayout, 0, currentY);
    }
}
