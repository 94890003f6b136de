/*
 * Shows a vote card in edit mode. onModelChanged accepts only WaVoteModel data and then defers to
 * WaEditCard. updateView fills the title, deadline, cover and a description made from the
 * single-choice and anonymity flags. The action button opens VoteEditAction; its result replaces
 * both the item's data and the local field, and the card redraws. Tapping anywhere on the card
 * opens a VoteView with an extra true argument.
 */
package cn.fenbedex.talkmoment.group.combination.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.VoteView;
import cn.fenbedex.talkmoment.activity.vote.VoteEditAction;
import cn.fenbedex.talkmoment.activity.vote.WaVoteModel;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.ThrottledClickListener;

public class WaGroupStreamCombinationVoteEditCard extends WaEditCard {

    protected WaVoteModel mVoteModel;

    public WaGroupStreamCombinationVoteEditCard(@NonNull Context context) {
        super(context);

        // Edit cards use their own background art and an outlined action button in place of the
        // published card's styling.
        mBgView.setImageResource(R.drawable.wa_group_moment_vote_card_edit_bg);
        mActionBtn.setTextColor(0xff117bfd);
        mActionBtn.setBackgroundResource(R.drawable.wa_outline_btn_green_bg);
        mActionBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The current vote and true are passed to the editor; the callback receives the
                // edited vote.
                AppContext.getInstance().open(new VoteEditAction(getContext(), mVoteModel, true, new ResultCallback<WaVoteModel>() {
                    @Override
                    public void onResult(WaVoteModel obj) {
                        // Writing the result into the item's data as well as the field means a
                        // later rebind from the same item shows the edited vote rather than the
                        // old one.
                        mModel.data = obj;
                        mVoteModel = obj;
                        updateView();
                    }
                }));
            }
        });

        // This listener is on the whole card, not only on mBgView as in the published card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoteModel == null) {
                    return;
                }
                VoteView voteView = new VoteView(getContext(), mVoteModel.mContent, mVoteModel.mId, true);
                AppContext.getInstance().open(voteView);
            }
        });
    }

    @Override
    protected void onModelChanged(ChatItemModel itemModel) {
        // Non-vote data clears the field and returns before WaEditCard handles the item, so
        // updateView never runs with a null vote.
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
        mActivityTitleView.setTexts(mVoteModel.mContent,
                "截止时间： " + TimeFormatUtils.formatDate(mVoteModel.mEndTime) + " " + TimeFormatUtils.formatTime(mVoteModel.mEndTime));
        // The cover goes through WaEditCard's loadCoverImg rather than the published card's
        // loadImage.
        loadCoverImg(mVoteModel.mCoverImg);

        // The description joins the two flags, e.g. single-choice and not anonymous gives "单选
        // (公开投票)", and multiple-choice and anonymous gives "多选 (匿名投票)".
        String descText = "";
        if (mVoteModel.mIsSingle) {
            descText += "单选";
        } else {
            descText += "多选";
        }

        if (!mVoteModel.mIsAnonymous) {
            descText += " (公开投票)";
        } else {
            descText += " (匿名投票)";
        }

        mDescView.setText(descText);
    }
}
