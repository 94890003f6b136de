/*
 * Published-activity card: it binds only WaActivityModel data and shows the content, a date range,
 * the participant count, an action label chosen from the current time against the activity's
 * schedule, and a coloured state badge. Tapping the background opens an ActivityActionSheet for
 * the bound activity.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.activity.WaActivityModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.ActivityActionSheet;
import unnamed.ThrottledClickListener;
import unnamed.DisplayUtil;

public class WaGroupStreamCombinationActivityCard extends WaPublishedCard {

    protected WaActivityModel mActivityModel;

    public WaGroupStreamCombinationActivityCard(@NonNull final Context context) {
        super(context);
        setBackgroundColor(0xffffffff);

        mBgView.setImageResource(2131230824);
        // Throttled tap that ignores taps while no activity is bound.
        mBgView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (mActivityModel == null) {
                    return;
                }
                ActivityActionSheet actionSheet =  new ActivityActionSheet(context,mActivityModel);

                AppContext.getInstance().pushView(actionSheet);
            }
        });
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        // Non-activity data clears the field and returns before the parent runs, because
        // updateView dereferences mActivityModel without a null check.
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
        // The type label is "活动" by default and "比赛" for the "game" type; it prefixes the date
        // range and the final button text.
        String typeStr = "活动";
        if ("game".equals(mActivityModel.mActivityType)) {
            typeStr = "比赛";
        }
        mActivityTitleView.setTexts(mActivityModel.mContent, typeStr + "时间： " + TimeFormatUtils.formatDate(mActivityModel.mStartTime) + " - " + TimeFormatUtils.formatDate(mActivityModel.mEndTime));
        mActivityTitleView.setHighlighted(false);
        loadImage(mActivityModel.mCoverImg);

        // No participants shows the join prompt; otherwise it shows the count, e.g. "3位用户已参与".
        if (mActivityModel.mUsers.size() == 0) {
            mDescView.setText("还没有人参加，快去参加吧～");
        } else {
            mDescView.setText(mActivityModel.mUsers.size() + "位用户已参与");
        }

        long currentTime = System.currentTimeMillis();

        // Game stages in order: before start shows view now, before the deadline shows join now,
        // before the end shows vote now; after that the finished style shows "查看" plus the type.
        if ("game".equals(mActivityModel.mActivityType)) {

            if (currentTime < mActivityModel.mStartTime) {
                mActionBtn.setText("立即查看");
                mActionBtn.setTextColor(0xfff78335);
                mActionBtn.setBackgroundResource(2131230914);
            } else if (currentTime < mActivityModel.mDeadLine) {
                mActionBtn.setText("立即参加");
                mActionBtn.setTextColor(0xfff78335);
                mActionBtn.setBackgroundResource(2131230914);
            } else if (currentTime < mActivityModel.mEndTime) {
                mActionBtn.setText("立即投票");
                mActionBtn.setTextColor(0xfff78335);
                mActionBtn.setBackgroundResource(2131230914);
            } else {
                mActionBtn.setText("查看" + typeStr);
                mActionBtn.setTextColor(0xffffffff);
                mActionBtn.setBackgroundResource(2131230935);
            }

        } else {

            // The comparisons are strict, so when the current time equals mStartTime or mEndTime,
            // the finished style is chosen.
            if (mActivityModel.mStartTime > currentTime) {
                mActionBtn.setText("立即查看");
                mActionBtn.setTextColor(0xfff78335);
                mActionBtn.setBackgroundResource(2131230914);
            } else if (mActivityModel.mStartTime < currentTime && mActivityModel.mEndTime > currentTime) {
                mActionBtn.setText("立即参加");
                mActionBtn.setTextColor(0xfff78335);
                mActionBtn.setBackgroundResource(2131230914);
            } else {
                mActionBtn.setText("查看" + typeStr);
                mActionBtn.setTextColor(0xffffffff);
                mActionBtn.setBackgroundResource(2131230935);
            }

        }

        String stateStr = mActivityModel.getStateString();
        int color = mActivityModel.getStateColor();
        mStateView.setText(stateStr);

        // Pill-shaped badge filled with the model's state colour at an 11 dp corner radius.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(DisplayUtil.dipToPx(11));
        mStateView.setBackground(gradientDrawable);
    }

}
