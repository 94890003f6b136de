/*
 * Editable activity card: it binds only WaActivityModel data, shows the content with a date-time
 * range and the cover, and its button opens an ActivityPublishView for the bound activity. When
 * that view returns a result, the edited model replaces the bound item's data and the card
 * redraws.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.activity.ActivityPublishView;
import cn.fenbedex.talkmoment.activity.WaActivityModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.ThrottledClickListener;

public class WaGroupStreamCombinationActivityEditCard extends WaEditCard {

    protected WaActivityModel mActivityModel;

    public WaGroupStreamCombinationActivityEditCard(@NonNull Context context) {
        super(context);

        mBgView.setImageResource(2131230825);


        mActionBtn.setTextColor(0xffffffff);
        mActionBtn.setBackgroundResource(2131230934);
        // The callback writes the returned model both into the bound item's data and into
        // mActivityModel before redrawing, so a later rebind and the current view show the same
        // activity.
        mActionBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ActivityPublishView publishView = new ActivityPublishView(getContext(), mActivityModel, true, new ResultCallback<WaActivityModel>() {
                    @Override
                    public void onResult(WaActivityModel activityModel) {
                        mModel.data = activityModel;
                        mActivityModel = activityModel;
                        updateView();
                    }
                });
                AppContext.getInstance().pushView(publishView);
            }
        });
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        // Non-activity data returns before the parent runs, so updateView never sees a null model.
        if (model.getData() instanceof WaActivityModel) {
            mActivityModel = (WaActivityModel) model.getData();
        } else {
            mActivityModel = null;
        }

        if (mActivityModel == null) {
            return;
        }

        super.onModelChanged(model);
    }

    @Override
    protected void updateView() {
        // Uses the date-time format for both ends of the range; loadCoverImg handles an empty
        // cover URL by clearing the image.
        mActivityTitleView.setTexts(mActivityModel.mContent, "活动时间： " + TimeFormatUtils.formatDateTime(mActivityModel.mStartTime) + " - " + TimeFormatUtils.formatDateTime(mActivityModel.mEndTime));
        loadCoverImg(mActivityModel.mCoverImg);
    }
}
