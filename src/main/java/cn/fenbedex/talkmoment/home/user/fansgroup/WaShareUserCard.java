package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * A recommended group card: avatar, name and the reason it is recommended (its intro when there
 * is none). A tap opens the group; with showJoin a 加入 button joins it in place.
 */
public class WaShareUserCard extends WaBaseRecycleItem<FansGroupModel> {

    private final ImageView avatarView;

    private final TextView nameView;

    private final TextView reasonView;

    private final TextView joinButton;

    private final int cardWidth = DisplayUtil.dpToPx(120);

    public WaShareUserCard(Context context, boolean showJoin) {
        super(context);
        DisplayUtil.setRoundRadiusBackground(this, 0xfff1f3f5, DisplayUtil.dpToPx(6));

        avatarView = new GradientRingView(context);
        addView(avatarView);

        nameView = createText(context, 14, 0xff424242);
        addView(nameView);

        reasonView = createText(context, 11, 0xff808080);
        addView(reasonView);

        joinButton = createText(context, 13, 0xff4a90e2);
        joinButton.setText("加入");
        joinButton.setVisibility(showJoin ? VISIBLE : GONE);
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final FansGroupModel joinModel = mModel;
                FansGroupManager.getInstance().joinOrOpen(getContext(), mModel, new ResultCallback<String>() {
                    @Override
                    public void onResult(String error) {
                        if (error != null) {
                            JsonUtils.showToast(getContext(), error);
                            return;
                        }
                        joinModel.isRead = true;
                        if (mModel == joinModel) {
                            joinButton.setText("已加入");
                        }
                    }
                });
            }
        });
        addView(joinButton);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FansGroupManager.getInstance().enterGroupByName(getContext(), mModel.groupId);
            }
        });
    }

    private TextView createText(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected void onModelChanged(FansGroupModel model) {
        nameView.setText(model.groupName);
        joinButton.setText(model.isRead ? "已加入" : "加入");
        reasonView.setText(TextUtils.isEmpty(model.title) ? model.description : model.title);
        Glide.with(getContext()).load(model.avatarUrl).into(avatarView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int avatarSize = DisplayUtil.dpToPx(48);
        int textWidth = cardWidth - DisplayUtil.dpToPx(12);
        DisplayUtil.measureExactly(avatarView, avatarSize, avatarSize);
        DisplayUtil.measureExactly(nameView, textWidth, DisplayUtil.dpToPx(20));
        DisplayUtil.measureExactly(reasonView, textWidth, DisplayUtil.dpToPx(16));
        DisplayUtil.measureExactly(joinButton, textWidth, DisplayUtil.dpToPx(24));
        setMeasuredDimension(cardWidth, DisplayUtil.dpToPx(150));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = DisplayUtil.dpToPx(6);
        DisplayUtil.layoutAt(avatarView, (cardWidth - avatarView.getMeasuredWidth()) / 2, DisplayUtil.dpToPx(12));
        DisplayUtil.layoutAt(nameView, x, avatarView.getBottom() + DisplayUtil.dpToPx(8));
        DisplayUtil.layoutAt(reasonView, x, nameView.getBottom() + DisplayUtil.dpToPx(4));
        DisplayUtil.layoutAt(joinButton, x, reasonView.getBottom() + DisplayUtil.dpToPx(6));
    }
}
