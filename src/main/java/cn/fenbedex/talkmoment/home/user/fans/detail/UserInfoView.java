/*
 * Draws an info row with a square avatar on the left and, to its right, a name line plus an
 * optional description line. initDimens sets every size in dp before the children are built and
 * can be overridden. The public fields let owners adjust padding or reach the child views
 * directly. The row height is fixed by the avatar and the vertical padding, and the text block is
 * centered vertically against the avatar.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * 由头像、名称和描述组成的信息栏
 */
public class UserInfoView extends FrameLayout {

    public ImageView avatarView;
    public TextView nameView, descView;

    public int avatarSize;
    public int leftPadding, topPadding, bottomPadding, avatarGap, rightPadding, lineGap;

    private boolean hasDesc = true;

    public UserInfoView(@NonNull final Context context) {
        super(context);

        // Called from the constructor, so an override runs before this class's children exist.
        initDimens();

        avatarView = new ImageView(context);
        this.addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xFF424224);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(nameView);

        descView = new TextView(context);
        descView.setTextSize(12);
        descView.setTextColor(0xFFA6A6A6);
        this.addView(descView);
    }

    protected void initDimens() {
        avatarSize = DisplayUtil.dpToPx(64);

        leftPadding = DisplayUtil.dpToPx(16);
        topPadding = DisplayUtil.dpToPx(16);
        bottomPadding = DisplayUtil.dpToPx(16);

        avatarGap = DisplayUtil.dpToPx(12);
        rightPadding = DisplayUtil.dpToPx(16);
        lineGap = DisplayUtil.dpToPx(6);
    }

    public void setHasDesc(final boolean hasDesc) {
        this.hasDesc = hasDesc;

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        DisplayUtil.measureExactly(avatarView, avatarSize, avatarSize);
        // Height ignores the text: 64dp avatar + 16dp top + 16dp bottom gives 96dp by default, or
        // 88dp when bottomPadding is set to 8dp as FounderInfoView does.
        int height = avatarSize + topPadding + bottomPadding;

        // Text width is what remains to the right of the avatar: width − 64 − 16 − 12 − 16 dp, so
        // a 360dp row leaves 252dp.
        final int textWidth = width - avatarSize - leftPadding - avatarGap - rightPadding;

        nameView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), 0);
        descView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentX = leftPadding;
        int currentY = topPadding;

        DisplayUtil.layoutAt(avatarView, currentX, currentY);

        currentX += avatarSize + avatarGap;

        // With hasDesc the block is name + gap + description, otherwise just the name. Its top is
        // offset so the block's middle lines up with the avatar's middle.
        int neededHeight = nameView.getMeasuredHeight() + (hasDesc ? descView.getMeasuredHeight() + lineGap : 0);
        int itemY = topPadding + (avatarSize - neededHeight) / 2;

        DisplayUtil.layoutAt(nameView, currentX, itemY);

        // The description is placed at the name's laid-out bottom plus lineGap whether or not
        // hasDesc is set.
        currentY = nameView.getBottom() + lineGap;

        DisplayUtil.layoutAt(descView, currentX, currentY);
    }
}
