package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.CompletionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * Asks a non-member to join the group of the post they want to comment on: the group's avatar and
 * name and a 加入圈子 button. A successful join marks the group joined, closes the view and tells
 * the joined callback.
 */
public class GroupJoinView extends LinearLayout {
    private final FansGroupModel model;
    private CompletionCallback joinedCallback;

    public GroupJoinView(Context context, final FansGroupModel model) {
        super(context);
        this.model = model;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xffffffff);
        int padding = DisplayUtil.dpToPx(20);
        setPadding(padding, padding, padding, padding);

        ImageView avatar = new ImageView(context);
        int size = DisplayUtil.dpToPx(56);
        addView(avatar, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextSize(16);
        name.setTextColor(0xff424242);
        name.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(4));
        addView(name);
        TextView tip = new TextView(context);
        tip.setTextSize(13);
        tip.setTextColor(0xff9e9e9e);
        tip.setText("加入圈子后才能评论哦~");
        addView(tip);
        TextView joinButton = new TextView(context);
        joinButton.setTextSize(15);
        joinButton.setTextColor(0xffffffff);
        joinButton.setBackgroundColor(0xffffc107);
        joinButton.setGravity(Gravity.CENTER);
        joinButton.setText("加入圈子");
        LayoutParams params = new LayoutParams(DisplayUtil.dpToPx(160), DisplayUtil.dpToPx(40));
        params.topMargin = DisplayUtil.dpToPx(16);
        addView(joinButton, params);

        if (model != null) {
            name.setText(model.groupName);
            DisplayUtil.loadRoundImage(avatar, model.avatarUrl, size, size, size / 2);
        }
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    public void setJoinedCallback(CompletionCallback callback) {
        joinedCallback = callback;
    }

    private void join() {
        if (model == null) {
            return;
        }
        FansGroupManager.getInstance().joinOrOpen(getContext(), model, new ResultCallback() {
            @Override
            public void onResult(Object error) {
                if (error != null) {
                    JsonUtils.showToast(getContext(), (String) error);
                    return;
                }
                model.isRead = true;
                model.notifyChanged();
                AppContext.getUiDispatcher().dismissDialog(GroupJoinView.this);
                if (joinedCallback != null) {
                    joinedCallback.onDone(null);
                }
            }
        });
    }
}
