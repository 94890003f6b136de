/*
 * Shows a published vote in the group stream. onModelChanged keeps the item's data only when it is
 * a WaVoteModel and then lets the base card call updateView. updateView fills the title strip with
 * the content and deadline, loads the cover, shows the participant count, and picks the badge and
 * button style by comparing the end time with the current clock. Tapping the background image
 * opens a VoteView for the vote.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.VoteView;
import cn.fenbedex.talkmoment.activity.vote.WaVoteModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

public class WaGroupStreamCombinationVoteCard extends WaPublishedCard {

    /**
     * Null whenever the bound item's data is not a vote; the click handler checks for null before
     * using it.
     */
    protected WaVoteModel mVoteModel;

    public WaGroupStreamCombinationVoteCard(@NonNull final Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        mBgView.setImageResource(R.drawable.wa_group_moment_vote_card_bg);

        // 点击卡片事件配置
        mBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoteModel == null) {
                    return;
                }
                // The VoteView is built from the vote's content and id only.
                VoteView voteView = new VoteView(getContext(), mVoteModel.mContent, mVoteModel.mId);
                AppContext.getInstance().open(voteView);
            }
        });
    }

    @Override
    protected void onModelChanged(ChatItemModel itemModel) {
        // Non-vote data clears the field and returns before super, so updateView, which
        // dereferences mVoteModel without checks, is never reached and the views keep their
        // previous contents.
        if (itemModel.getData() instanceof WaVoteModel) {
            mVoteModel = (WaVoteModel) itemModel.getData();
        } else {
            mVoteModel = null;
        }

        if (mVoteModel == null) {
            return;
        }

        super.onModelChanged(itemModel);
    }

    @Override
    protected void updateView() {
        // The subtitle is a deadline label followed by the date and then the time of mEndTime.
        mActivityTitleView.setTexts(mVoteModel.mContent,
                "截止时间： " + TimeFormatUtils.formatDate(mVoteModel.mEndTime) + " " + TimeFormatUtils.formatTime(mVoteModel.mEndTime));
        loadImage(mVoteModel.mCoverImg);

        // An empty user list shows an invitation; otherwise the count leads the text, e.g. 3 users
        // gives "3位用户已参与".
        if (mVoteModel.mUsers.size() == 0) {
            mDescView.setText("还没有人投票，快来参与吧～");
        } else {
            mDescView.setText(mVoteModel.mUsers.size() + "位用户已参与");
        }

        // The end time is compared in milliseconds against the clock when updateView runs, so the
        // chosen state reflects the time of that call.
        if (mVoteModel.mEndTime > System.currentTimeMillis()) {
            mStateView.setText("进行中");
            mActionBtn.setText("立即投票");
            mActionBtn.setTextColor(0xff117bfd);
            mActionBtn.setBackgroundResource(R.drawable.wa_button_bkg);
            mStateView.setBackgroundResource(R.drawable.wa_party_state_bg);
        } else {
            mStateView.setText("已结束");
            mActionBtn.setText("查看投票结果");
            mActionBtn.setTextColor(0xffffffff);
            mActionBtn.setBackgroundResource(R.drawable.wa_button_bkg_end);
            mStateView.setBackgroundResource(R.drawable.wa_party_state_end_bg);
        }

    }
}
