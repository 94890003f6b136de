/*
 * Draws a grid cell for a real member: a round-cropped 44dp avatar, a single-line name below it,
 * and a badge shown only when the model's superFlag is set. A tap reports action 1 with the
 * member's userId, and a long press may report action 2. Both go to the listener given at
 * construction. The avatar loads through Glide with a rounded mask and is cleared on release.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.RoundedMaskTransformation;
import unnamed.ThrottledClickListener;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class WaMemberItemShellBaseView extends WaBaseRecycleItem<MemberModel> {

    private ImageView mAvatar;
    private TextView mNameView;
    private int mAvatarSize = DisplayUtil.dpToPx(44);
    private int mPadding = DisplayUtil.dpToPx(2);
    private View mSuperFlagView;
    private int mSuperFlagWidth = DisplayUtil.dpToPx(28);
    private int mSuperFlagHeight = DisplayUtil.dpToPx(18);

    public WaMemberItemShellBaseView(@NonNull Context context, final MemberActionListener l) {
        super(context);
        mAvatar = new ImageView(context);
        addView(mAvatar);

        mNameView = new TextView(context);
        mNameView.setTextColor(0xFF424242);
        mNameView.setTextSize(12f);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setSingleLine();
        addView(mNameView);

        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                l.onAction(1,mModel.userId);
            }
        });

        // long press is only handled for two fixed user ids
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed for every other user.
                if (AppUser.getUserId() != 10636 && AppUser.getUserId() != 10074) {
                    return false;
                }

                l.onAction(2, mModel.userId);
                return true;
            }
        });

        mSuperFlagView = new View(context);
        mSuperFlagView.setBackgroundResource(R.drawable.super_member);
        addView(mSuperFlagView);
    }

    @Override
    protected void onModelChanged(MemberModel model) {
        if (model.superFlag) {
            mSuperFlagView.setVisibility(VISIBLE);
        } else {
            mSuperFlagView.setVisibility(GONE);
        }
        mNameView.setText(model.nickName);
        // The name width changes with the text, so a new layout is requested to re-centre it.
        mNameView.requestLayout();

        // The mask gets the avatar size and half of it as radius, for example 44dp and 22dp, which
        // crops the picture to a circle. DiskCacheStrategy.SOURCE caches the downloaded original.
        Glide.with(getContext()).load(model.avatar)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(
                        new BitmapTransformation[]{
                                new RoundedMaskTransformation(getContext().getApplicationContext(), mAvatarSize, mAvatarSize / 2)
                        }
                )
                .into(mAvatar);
    }

    @Override
    public void release() {
        super.release();
        // After the base release, the avatar image is cleared through GifImageUtils.
        GifImageUtils.clearImage(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);


        DisplayUtil.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
        // The name may be at most the cell width, so a long name is cut with an ellipsis at the
        // end.
        mNameView.measure(MeasureSpec.makeMeasureSpec(measureWidth,MeasureSpec.AT_MOST),MeasureSpec.UNSPECIFIED);
        DisplayUtil.measureExactly(mSuperFlagView, mSuperFlagWidth, mSuperFlagHeight);
        // Height is name + 44dp + 2dp. The badge overlaps other views and adds nothing.
        setMeasuredDimension(measureWidth, mNameView.getMeasuredHeight() + mAvatarSize + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(mAvatar, (getMeasuredWidth() - mAvatarSize) / 2, 0);
        DisplayUtil.layoutAt(mNameView, (getMeasuredWidth() - mNameView.getMeasuredWidth()) / 2, mAvatar.getBottom() + mPadding);
        // The name's top is 44 + 2 = 46dp, so the badge top is 46 - 18 + 2 = 30dp. The badge spans
        // 30dp to 48dp, covering the avatar's lower 14dp and 2dp of the name.
        DisplayUtil.layoutAt(mSuperFlagView, (getMeasuredWidth() - mSuperFlagView.getMeasuredWidth()) / 2, mNameView.getTop() - mSuperFlagView.getMeasuredHeight() + mPadding);
    }
}
