package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * One talk row: avatar, name, description, time of the last update and the unread badge. A tap
 * opens the talk.
 */
public class WaTalkItem extends WaBaseRecycleItem<WaTalkModel> {

    private final ImageView mAvatar;
    private final TextView mNameView;
    private final TextView mDescView;
    private final TextView mTimeView;
    private final TalkNumberView mNumberView;
    private final int mPadding = DisplayUtil.dpToPx(16);
    private final int mAvatarSize = DisplayUtil.dpToPx(44);

    public WaTalkItem(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        mAvatar = new ImageView(context);
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mAvatar);
        mNameView = new TextView(context);
        mNameView.setTextSize(16);
        mNameView.setTextColor(0xff333333);
        mNameView.setSingleLine();
        addView(mNameView);
        mDescView = new TextView(context);
        mDescView.setTextSize(13);
        mDescView.setTextColor(0xff999999);
        mDescView.setSingleLine();
        addView(mDescView);
        mTimeView = new TextView(context);
        mTimeView.setTextSize(11);
        mTimeView.setTextColor(0xffa6a6a6);
        addView(mTimeView);
        mNumberView = new TalkNumberView(context, false);
        addView(mNumberView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel != null) {
                    WaTalkManager.getInstance().openTalk(getContext(), mModel);
                }
            }
        });
    }

    @Override
    protected void onModelChanged(WaTalkModel model) {
        mNameView.setText(model.mName);
        mDescView.setText(model.mDesc);
        mTimeView.setText(model.mLastUpdateTime > 0 ? TimeFormatUtils.formatTime(model.mLastUpdateTime) : "");
        mNumberView.setNum(model.hasUnread() ? model.mUnread : 0);
        if (!JsonUtils.isEmpty(model.mAvatar)) {
            Glide.with(getContext()).load(model.mAvatar).into(mAvatar);
        }
    }

    @Override
    public void release() {
        Glide.clear(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mAvatarSize + mPadding;
        DisplayUtil.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
        mTimeView.measure(0, 0);
        mNumberView.measure(0, 0);
        int textWidth = Math.max(0, width - mAvatarSize - mPadding * 3 - mTimeView.getMeasuredWidth());
        mNameView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        mDescView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = mPadding / 2;
        DisplayUtil.layoutAt(mAvatar, mPadding, half);
        int x = mPadding * 2 + mAvatarSize;
        DisplayUtil.layoutAt(mNameView, x, half);
        DisplayUtil.layoutAt(mDescView, x, half + mNameView.getMeasuredHeight());
        DisplayUtil.layoutAt(mTimeView, getMeasuredWidth() - mPadding - mTimeView.getMeasuredWidth(), half);
        DisplayUtil.layoutAt(mNumberView, mPadding + mAvatarSize - mNumberView.getMeasuredWidth() / 2, half / 2);
    }
}
