/*
 * Stacks a chat input bar, a tip bar with two square icon controls, and a channel selector into
 * one FrameLayout, and sizes and places them by hand. onMeasure takes the bar's height from the
 * input bar only while it is open, and onLayout places children according to the shared
 * ChatLayoutConfig layout mode (bottom or top). Calls such as setTipShow, setBarMode, setIsInStory
 * and the show-input button switch child visibility, and requestLayout re-runs the size pass after
 * a change. collapse animates the channel selector's height down to zero, driving a layout on each
 * frame.
 */
package cn.fenbedex.talkmoment.chat.bar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ui.DensityUtil;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.chat.ChatBarInterface;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoom;
import cn.fenbedex.talkmoment.home.WaChannelSelectView;
import cn.fenbedex.talkmoment.widget.IconView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ChatLayoutConfig;
import unnamed.DisplayUtil;
import unnamed.IconButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * 包含输入框、提示栏以及channel选择视图
 */

public class ChatBar extends FrameLayout {

    /**
     * Fixed row height for the input bar, the tip view and the side divider, set to 52dp in the
     * constructor.
     */
    private int barHeight;
    /**
     * Starting height of the channel selector when collapse animates it down to zero.
     */
    public int collapseHeight;

    public InputBar inputBar;

    public WaChannelSelectView channelSelectView;

    private View dividerView;
    private View bottomView;

    private IconView iconView;
    private IconButton showInputButton;
    private View sideView;

    private int iconSize;

    public TipBar tipBar;
    private View tipView;

    private int itemGap;
    private ChatBarInterface chatBarInterface;
    private boolean inStory;

    public void setChatRoom(ChatRoom chatRoom) {
        setTipShow(false);
        inputBar.open();
        inputBar.setChatRoom(chatRoom);
    }

    public void setTipShow(boolean appear) {
        if (appear) {
            showInputButton.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            sideView.setVisibility(VISIBLE);
            tipView.setVisibility(VISIBLE);
        } else {
            showInputButton.setVisibility(GONE);
            iconView.setVisibility(GONE);
            sideView.setVisibility(GONE);
            tipView.setVisibility(GONE);
        }
    }


    public int getBarHeight() {
        return barHeight;
    }

    public View getShowInputButton() {
        return showInputButton;
    }

    public int getShadowHeight() {
        return 0;
    }

    public boolean tryCollapse() {
        if (expanded) {
            collapse();
            return true;
        } else {
            return false;
        }
    }

    public void setText(String text) {
        inputBar.open();
        inputBar.setText(text);
    }

    /**
     * Read by tryCollapse and collapseIfExpanded; collapse clears it before animating.
     */
    private boolean expanded;

    public void collapse() {
        expanded = false;
        // Each frame stores the value in animatedOffset and requests a layout; onMeasure uses it
        // as the selector's height and onLayout as its distance from the bottom.
        ValueAnimator animator = ValueAnimator.ofFloat(collapseHeight, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    public void collapseIfExpanded() {
        if (expanded) {
            collapse();
        }
    }

    /**
     * Current channel selector height in pixels, written only by the collapse animation.
     */
    private float animatedOffset;
    /**
     * Equals iconSize; the Glide transformation sizes the loaded image from it.
     */
    private int avatarSize;

    public void setChatSpeedViewImg(final String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new BitmapTransformation(getContext()) {
                    @Override
                    protected Bitmap transform(BitmapPool resource, Bitmap bitmap, int outWidth, int outHeight) {
                        // A 1dp border on each side: with avatarSize 36dp the bitmap is 34dp
                        // square, and a corner radius of 17dp makes it a circle.
                        int border = DensityUtil.dpToPx(ChatBar.this.getContext(), 1);
                        int bitSize = avatarSize - 2 * border;

                        Bitmap target = WaBitmapUtil.getSuitCoverBitmap(bitmap, bitSize, bitSize);
                        Bitmap targetRound = WaBitmapUtil.createRoundCornerIcon(target, bitSize, bitSize / 2, 0);
                        // The cropped intermediate is recycled once the rounded copy exists, so
                        // only targetRound leaves the transformation.
                        target.recycle();
                        return targetRound;
                    }

                    @Override
                    public String getId() {
                        // Glide uses this id as part of the cache key for bitmaps made by this
                        // transformation.
                        return "avatar_select";
                    }
                }})
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    }
                });
    }

    private boolean tipMode;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;
        //input占用高度
        if (inputBar.isOpen()) {
            measuredHeight = inputBar.getMeasuredHeight();
        }

        DisplayUtil.measureExactly(inputBar, measuredWidth, barHeight);
        // The selector's height follows the animated offset, so it shrinks with each collapse
        // frame.
        DisplayUtil.measureExactly(channelSelectView, measuredWidth, (int) animatedOffset);
        DisplayUtil.measureExactly(iconView, iconSize, iconSize);
        DisplayUtil.measureExactly(showInputButton, iconSize, iconSize);

        if (tipView != null) {
            // Leaves room for both icons and one gap: with width 1080px, iconSize 108px and
            // itemGap 24px the tip is 840px wide.
            int tipWidth = measuredWidth - iconSize * 2 - itemGap;
            // In a story, or when the layout config asks for full width, the icons are hidden or
            // not reserved for, so the tip spans the whole width.
            if (inStory || ChatLayoutConfig.getInstance().shouldFillWidth()) {
                tipWidth = measuredWidth;
            }
            DisplayUtil.measureExactly(tipView, tipWidth, barHeight);
        }

        // The white bottomView is added first, so it is drawn behind the other children and fills
        // the bar's full measured height.
        DisplayUtil.measureExactly(bottomView, measuredWidth, measuredHeight);
        DisplayUtil.measureExactly(dividerView, measuredWidth, DensityUtil.dpToPx(getContext(), 1));
        DisplayUtil.measureExactly(sideView, DensityUtil.dpToPx(getContext(), 1), barHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int layoutHeight = 0;

        boolean bottomMode = ChatLayoutConfig.getInstance().getLayoutMode() == ChatLayoutConfig.LAYOUT_MODE_BOTTOM;
        boolean topMode = ChatLayoutConfig.getInstance().getLayoutMode() == ChatLayoutConfig.LAYOUT_MODE_TOP;

        if (bottomMode) {
            // In bottom mode the selector sits animatedOffset above the bottom edge and the input
            // bar sits directly above the selector.
            layoutHeight = getMeasuredHeight() - (int) animatedOffset;
            DisplayUtil.layoutAt(channelSelectView, 0, layoutHeight);

            layoutHeight -= inputBar.getMeasuredHeight();
            DisplayUtil.layoutAt(inputBar, 0, layoutHeight);
            // Icons are centred in the bar row: (52dp − 36dp) / 2 gives an 8dp top offset.
            DisplayUtil.layoutAt(iconView, getMeasuredWidth() - iconView.getMeasuredWidth(), (barHeight - iconView.getMeasuredHeight()) / 2);
            // Reads iconView.getLeft(), so iconView must be placed first; the button then sits
            // itemGap to its left.
            DisplayUtil.layoutAt(showInputButton, iconView.getLeft() - showInputButton.getMeasuredWidth() - itemGap, (barHeight - showInputButton.getMeasuredHeight()) / 2);
            // The 1dp side divider starts at the button's left edge.
            DisplayUtil.layoutAt(sideView, showInputButton.getLeft(), 0);

        } else if (topMode) {
            // In top mode the input bar is aligned to the bottom edge and the tip view to the top.
            layoutHeight = getMeasuredHeight() - inputBar.getMeasuredHeight();
            DisplayUtil.layoutAt(inputBar, 0, layoutHeight);
            if (tipView != null) {
                DisplayUtil.layoutAt(tipView, 0, 0);
            }
            DisplayUtil.layoutAt(iconView, getMeasuredWidth() - iconView.getMeasuredWidth(), (barHeight - iconView.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(showInputButton, iconView.getLeft() - showInputButton.getMeasuredWidth() - itemGap, (barHeight - showInputButton.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(sideView, showInputButton.getLeft(), 0);
        }

        DisplayUtil.layoutAt(dividerView, 0, 0);
        DisplayUtil.layoutAt(bottomView, 0, 0);
    }

    protected ChatBar() {
        super(null);
    }

    public ChatBar(Context context) {
        super(context);
        barHeight = DisplayUtil.dpToPx(52);
        collapseHeight = DisplayUtil.dpToPx(120);
        iconSize = DisplayUtil.dpToPx(36);
        itemGap = DisplayUtil.dpToPx(8);
        avatarSize = iconSize;

        bottomView = new View(context);
        bottomView.setBackgroundColor(0xffffffff);
        addView(bottomView);
        channelSelectView = new WaChannelSelectView(context);
        addView(channelSelectView);
        inputBar = new InputBar(context);
        addView(inputBar);
        tipBar = new TipBar(context);
        tipView = tipBar;
        addView(tipView);
        iconView = new IconView(context);
        addView(iconView);
        showInputButton = new IconButton(context);
        // Swaps the tip controls for the input bar; requestLayout is needed because the measured
        // height depends on the input being open.
        showInputButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipShow(false);
                inputBar.open();
                requestLayout();
            }
        });
        addView(showInputButton);
        sideView = new View(context);
        sideView.setBackgroundColor(0xffe5e5e5);
        addView(sideView);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xffe5e5e5);
        addView(dividerView);
    }

    /**
     * Passes the same interface to both the input bar and the tip bar.
     */
    public void setChatBarInterface(ChatBarInterface chatBarInterface) {
        this.chatBarInterface = chatBarInterface;
        inputBar.setChatBarInterface(this.chatBarInterface);
        if (tipBar != null) {
            tipBar.setChatBarInterface(this.chatBarInterface);
        }
    }

    public TipBar getTipBarInterface() {
        return tipBar;
    }

    /**
     * Ignored in bottom layout mode. True shows the bar with its input; false hides the whole bar,
     * shows the tip controls and collapses the input bar.
     */
    public void setBarMode(boolean tipMode) {
        if (ChatLayoutConfig.getInstance().getLayoutMode() == ChatLayoutConfig.LAYOUT_MODE_BOTTOM) {
            return;
        }
        this.tipMode = tipMode;
        if (tipMode) {
            setVisibility(VISIBLE);
            tipView.setVisibility(GONE);
            inputBar.setVisibility(VISIBLE);
            showInputButton.setVisibility(GONE);
            sideView.setVisibility(GONE);
        } else {
            setVisibility(GONE);
            tipView.setVisibility(VISIBLE);
            inputBar.setVisibility(GONE);
            showInputButton.setVisibility(VISIBLE);
            sideView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            inputBar.collapse();
        }
    }

    /**
     * The story flag also changes the tip width in onMeasure, so a new layout is requested.
     */
    public void setIsInStory(boolean inStory) {
        this.inStory = inStory;
        tipBar.setIsInStory(inStory);
        if (inStory) {
            iconView.setVisibility(GONE);
            showInputButton.setVisibility(GONE);
            sideView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            showInputButton.setVisibility(VISIBLE);
            sideView.setVisibility(VISIBLE);
        }
        requestLayout();
    }
}
