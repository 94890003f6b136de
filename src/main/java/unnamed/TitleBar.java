/*
 * A transparent title bar one 48dp button row tall plus the status bar height, so it can sit
 * behind the status bar. A back icon sits at the left with the title after it. Settings, more and
 * search icons take fixed slots from the right edge, and the option icon goes left of search when
 * visible. onMeasure counts the visible icons to limit the title's width. updateAlpha blends the
 * icon tint from white toward the foreground color and fades the background and status bar in by
 * the same factor; setFrontColor and setBgColor re-run it with the stored factor.
 */
package unnamed;

import cn.fenbedex.talkmoment.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 导航栏，自适应状态栏高度
 */

public class TitleBar extends FrameLayout{

    private int statusBarHeight;
    private int padding;
    private int buttonSize;

    /**
     * Last clamped fade factor in [0,1]; starts at 0 and is reused by setFrontColor and
     * setBgColor.
     */
    private float alpha;
    private int frontColor;
    private int bgColor;

    public IconButton navIcon;
    public TextView titleView;
    public IconButton optionIcon;

    public IconButton searchIcon;
    public IconButton moreIcon;

    public IconButton settingsIcon;

    public TitleBar(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        statusBarHeight = DisplayUtil.getStatusBarHeight();
        padding = DisplayUtil.dpToPx(4);
        buttonSize = DisplayUtil.dpToPx(48);

        navIcon = new IconButton(context);
        navIcon.setImageResource(R.drawable.nav_icon_back);
        navIcon.setIconSize(24);
        addView(navIcon);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        optionIcon = new IconButton(context);
        optionIcon.setImageResource(R.drawable.nav_icon_select);
        optionIcon.setIconSize(24);
        addView(optionIcon);

        searchIcon = new IconButton(context);
        searchIcon.setImageResource(R.drawable.icon_search);
        searchIcon.setIconSize(24);
        addView(searchIcon);

        moreIcon = new IconButton(context);
        moreIcon.setIconSize(24);
        moreIcon.setImageResource(R.drawable.icon_nav_more);
        addView(moreIcon);

        settingsIcon = new IconButton(context);
        settingsIcon.setIconSize(24);
        settingsIcon.setImageResource(R.drawable.nav_icon_setting);
        addView(settingsIcon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int widthUsed = 0;

        for(int i=0; i<getChildCount(); i++){
            View child = getChildAt(i);
            // Each visible IconButton is counted and measured as a 48dp square; gone or invisible
            // icons reserve no title space.
            if (child instanceof IconButton && child.getVisibility() == VISIBLE){
                widthUsed ++;
                DisplayUtil.measureExactly(child, buttonSize, buttonSize);
            }
        }

        // Example: width 1080 and 5 visible 144px icons with 12px padding cap the title at 1080 -
        // 720 - 120 = 240px. The zero height spec lets the title pick its own height.
        titleView.measure(MeasureSpec.makeMeasureSpec(parentWidth - widthUsed * buttonSize - widthUsed * padding * 2, MeasureSpec.AT_MOST),
                0);

        // The height ignores the parent's height spec.
        setMeasuredDimension(parentWidth, buttonSize + statusBarHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int navLeft = padding;
        int navTop = statusBarHeight;

        DisplayUtil.layoutAt(navIcon, navLeft, navTop);

        int titleLeft = navIcon.getRight() + padding;

        DisplayUtil.alignVerticalCenter(titleView, navIcon, titleLeft);

        // Right-side slots are fixed from the right edge, each one button plus padding further
        // left. An invisible icon's slot is never reclaimed by its neighbors.
        int settingsLeft = getMeasuredWidth() - padding - buttonSize;
        DisplayUtil.layoutAt(settingsIcon, settingsLeft, navTop);

        int moreLeft = settingsLeft - padding - buttonSize;
        DisplayUtil.layoutAt(moreIcon, moreLeft, navTop);

        int searchLeft = moreLeft - padding - buttonSize;
        DisplayUtil.layoutAt(searchIcon, searchLeft, navTop);

        // Only the option icon is skipped when not visible; it goes one slot left of search.
        if (optionIcon.getVisibility() == View.VISIBLE) {
            int optionLeft = searchLeft - padding - buttonSize;
            DisplayUtil.layoutAt(optionIcon, optionLeft, navTop);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void updateAlpha(float alpha){
        // Clamps to [0,1], so 1.4 becomes 1 and -0.2 becomes 0.
        if (alpha < 0){
            alpha = 0;
        } else if (alpha > 1){
            alpha = 1;
        }
        this.alpha = alpha;

        // The common text color is swapped for black, and the swap is kept in frontColor.
        if (frontColor == getResources().getColor(R.color.colorTextCommon)){
            frontColor = Color.BLACK;
        }

        titleView.setTextColor(frontColor);
        titleView.setAlpha(alpha);

        // Alpha 0 tints the icons white and alpha 1 tints them the foreground color; 0.5 gives the
        // midpoint of each channel.
        int filterColor = android.support.v4.graphics.ColorUtils.blendARGB(Color.WHITE, frontColor, alpha);

        optionIcon.setFilterColor(filterColor);
        navIcon.setFilterColor(filterColor);
        searchIcon.setFilterColor(filterColor);
        moreIcon.setFilterColor(filterColor);
        settingsIcon.setFilterColor(filterColor);

        // The bar and the status bar get the same faded color. The cast requires the bar to be
        // created with an Activity context.
        int bg = ColorUtils.withAlpha(bgColor, alpha);
        setBackgroundColor(bg);
        DeviceUtils.setStatusBarColor( (Activity)getContext(), bg);
    }

    public void setFrontColor(int newFrontColor) {
        // Re-running updateAlpha with the stored factor reapplies every derived color at once.
        this.frontColor = newFrontColor;
        updateAlpha(alpha);
    }

    public void setBgColor(int newBgColor) {
        this.bgColor = newBgColor;
        updateAlpha(alpha);
    }
}
