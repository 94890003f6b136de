/*
 * Builds a horizontal tab strip of equal-width labelled tabs, with a small indicator that slides
 * under the selected tab and a 1px bottom line. Selection comes from a tab click or from
 * setCurrentIndex and goes through moveIndicator. moveIndicator marks the selected tab, which
 * recolours the labels through dispatchSetSelected, and then calls animateTo. animateTo drives
 * indicatorPosition, measured in tab widths, and requestLayout lets onLayout place the indicator
 * there. settledIndex and animating are shared with each tab's click handler, which ignores clicks
 * on the current tab and clicks during the 250 ms slide. A tab can also show a badge count and a
 * "more" icon that, while that tab is selected, turns its click into onMoreClick.
 */
package cn.fenbedex.talkmoment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.talk.TalkNumberView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorUtils;
import unnamed.DisplayUtil;

// 标题类
public class TabBarView extends ViewGroup {
  /**
   * onTabSelected is called without a null check, so this listener must be non-null. Only the
   * onMoreClick path checks it.
   */
  private OnTabListener listener;
  private ArrayList<TabItemView> items;

  // 标题栏按钮宽度
  private int itemWidth;
  // 底部指示器高度
  private int indicatorHeight;
  // 底部指示器宽度
  private int indicatorWidth;
  // 当前指示器所在位置（以item为单位）
  private float indicatorPosition;

  // 底部指示器
  private View indicator;
  // 底部分割线
  private View bottomLine;
  /**
   * The tab the indicator last came to rest on. The click handler compares against it to ignore
   * taps on the current tab.
   */
  private int settledIndex = 0;
  private int targetIndex = 0;
  private boolean animating;
  // 指示器动画
  private ValueAnimator indicatorAnimator;
  // 高亮色
  private int highlightColor = DisplayUtil.getColorRes(R.color.theme_color);

  // 指示器背景
  private Drawable indicatorDrawable;
  /**
   * This is set only when show is true, so setFirstText does nothing otherwise.
   */
  private TabItemView firstItem;

  public TabBarView(Context context, List<String> options, OnTabListener listener) {
    this(context, options, listener, true);
  }

  /**
   * When show is false, every tab starts in the default grey. With null or empty options, no
   * children are created and items stays empty, which makes onMeasure and onLayout return early.
   */
  public TabBarView(Context context, List<String> options, OnTabListener listener, boolean show) {
    super(context);
    this.listener = listener;
    items = new ArrayList<>();
    indicatorHeight = DisplayUtil.dpToPx(3);
    indicatorWidth = DisplayUtil.dpToPx(16);
    if (options != null && options.size() >= 1) {
      removeAllViews();
      for (int i = 0; i < options.size(); i++) {
        String str = options.get(i);
        TabItemView itemView = new TabItemView(context, str);
        //设置高亮
        itemView.setIndex(i);
        if (show && i == 0) {
          itemView.setTextColor2(DisplayUtil.getColorRes(R.color.theme_color));
          firstItem = itemView;
        }
        items.add(itemView);
        addView(itemView);
      }
      indicator = new View(context);
      // mutate gives this bar its own copy of the drawable, so the colour filter from
      // setHighLightColor does not tint other users of the same resource.
      indicatorDrawable = getResources().getDrawable(R.drawable.bg_tab_indicator).mutate();
      indicator.setBackground(indicatorDrawable);
      addView(indicator);
      bottomLine = new View(context);
      bottomLine.setBackgroundColor(0xffe5e5e5);
      addView(bottomLine);
    }
  }

  /**
   * Walks all children and resizes only TabItemView labels, skipping the indicator and the line.
   */
  public void setTextSize(int textSize) {
    for (int i = 0; i < getChildCount(); i++) {
      View v = getChildAt(i);
      if (v instanceof TabItemView) {
        ((TabItemView) v).setTextSize2(textSize);
      }
    }
  }

  public void setHighLightColor(int highLightColor) {
    this.highlightColor = highLightColor;
    setTextColor(settledIndex);
    indicatorDrawable.setColorFilter(highLightColor, PorterDuff.Mode.SRC_ATOP);
    // Every tab is retinted explicitly because View.setSelected dispatches only when the state
    // changes, so tabs whose selection did not change would otherwise keep the old colour.
    for (int i = 0; i < items.size(); i++) {
        items.get(i).applyTint(highLightColor);
    }
  }

  /**
   * Only moves the selection and the indicator. Unlike setCurrentIndex, it does not notify the
   * listener.
   */
  public void moveIndicator(int index, boolean animation) {
    setTextColor(index);
    // 设置目前位置
    animateTo(index, animation);
  }

  //设置当前显示的位置 是否选中
  public void setCurrentIndex(int index) {
    // 设置目前位置
    moveIndicator(index, false);
    // The index must be valid, because items.get throws otherwise.
    listener.onTabSelected(index, items.get(index).getText());
  }

  public void setMoreIndex(int index) {
    if (index < 0 || index >= items.size()) {
      return;
    }
    items.get(index).showMoreIcon();
  }

  private void animateTo(int index, boolean animate) {
    // Listeners are removed before cancel so the old animation's onAnimationEnd cannot overwrite
    // settledIndex with its stale target.
    if (indicatorAnimator != null) {
      indicatorAnimator.removeAllListeners();
      indicatorAnimator.cancel();
      indicatorAnimator = null;
    }
    // 动画中
    targetIndex = index;
    animating = true;

    // The animation starts from the current, possibly fractional, position. An interrupted slide
    // that has reached 0.6 on its way to 1 continues from 0.6 when retargeted to 3.
    final float start = indicatorPosition;
    final int target = index;
    // A jump without animation settles immediately and needs only one layout pass.
    if (!animate) {
      indicatorPosition = index;
      animating = false;
      settledIndex = target;
      requestLayout();
      return;
    }


    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    indicatorAnimator = animator;
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Linear interpolation over tab units. Going from 1 to 2 with an animated value of 0.5
        // gives 1.5, which places the indicator halfway between the two tabs.
        indicatorPosition = start + (target - start) * (float) valueAnimator.getAnimatedValue();
        TabBarView.this.requestLayout();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animating = false;
        settledIndex = target;
      }
    });
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.setDuration(250);
    animator.start();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // 重新计算宽度
    if (items.isEmpty()) {
      setMeasuredDimension(width, height);
      return;
    }
    // Tabs share the width equally but are never narrower than 64dp. For example, 320px across 4
    // tabs gives 80px each. When the minimum applies, the bar reports itemWidth*count, which can
    // exceed the given width.
    itemWidth = width / items.size();
    itemWidth = Math.max(itemWidth, DisplayUtil.dpToPx(64));

    for (int i = 0; i < items.size(); i++) {
      DisplayUtil.measureExactly(items.get(i), itemWidth, height);
    }
    DisplayUtil.measureExactly(indicator, indicatorWidth, indicatorHeight);
    // The bottom line uses the given width, not the possibly wider reported width.
    DisplayUtil.measureExactly(bottomLine, width, 1);

    // 固定高度
    setMeasuredDimension(itemWidth * items.size(), height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (items.isEmpty()) {
      return;
    }
    int mh = getMeasuredHeight();
    // The integer division happens before the float conversion. With itemWidth 80 and
    // indicatorWidth 16, padding is 32, so position 1.5 puts the indicator's left edge at
    // 80*1.5+32=152.
    float padding = (itemWidth - indicatorWidth) / 2;

    int left2 = (int) (itemWidth * indicatorPosition + padding);
    // Places the indicator just above the 1px bottom line.
    int top2 = mh - indicatorHeight - 1;
    DisplayUtil.layoutAt(indicator, left2, top2);

    for (int i = 0; i < items.size(); i++) {
      DisplayUtil.layoutAt(items.get(i), itemWidth * i, 0);
    }
    DisplayUtil.layoutAt(bottomLine, 0, mh - 1);
  }

  public void setFirstText(final String text) {
    if (firstItem == null) {
      return;
    }
    // The text change is posted to the view's queue instead of being applied directly.
    post(new DelayedTask() {
      @Override
      public void execute() {
        firstItem.setText(text);
      }
    });
  }

  /**
   * An index outside the range deselects every tab.
   */
  public void setTextColor(int index) {
    for (int i = 0; i < items.size(); i++) {
      TabItemView items2 = items.get(i);

      if (i == index) {
        items2.setSelected(true);
      } else {
        items2.setSelected(false);
      }
    }
  }

  /**
   * An index of -1 or past the end is ignored.
   */
  public void setBadgeCount(int index, int badgeCount) {
    if (index == -1) return;
    if (index > items.size() - 1) return;

    items.get(index).setBadgeCount(badgeCount);
  }

  public void clearBadge(int index) {
    if (index == -1) return;
    if (index > items.size() - 1) return;

    items.get(index).clearBadge();
  }

  class TabItemView extends FrameLayout {

    private TextView label;
    private String text;
    private int index;
    //红点
    private View dot;
    private Drawable moreIcon;
    private int dotSize = DisplayUtil.dpToPx(8);
    private boolean selected;
    private TalkNumberView badge;
    private int badgeCount;

    public TabItemView(@NonNull final Context context, final String t) {
      super(context);
      this.text = t;
      // text相关参数，大小和颜色
      label = new TextView(getContext());
      label.setText(t);
      label.setTextSize(14);
      label.setTextColor(0xff424242);
      label.setGravity(Gravity.CENTER);
      addView(label);

      dot = new View(context);
      dot.setVisibility(GONE);
      dot.setBackgroundResource(R.drawable.ic_tab_label_more);
      addView(dot);

      badge = new TalkNumberView(context, false);
      addView(badge);

      // Click order matters. A visible "more" icon on the selected tab raises onMoreClick.
      // Otherwise a click during animation or on the settled tab does nothing. Any other click
      // animates to this tab and notifies the listener.
      OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dot.getVisibility() == View.VISIBLE && selected) {
            if (TabBarView.this.listener != null) {
              TabBarView.this.listener.onMoreClick(index);
            }
          } else if (animating || index == settledIndex) {
            // 动画中或已选中，不处理
          } else {
            moveIndicator(index, true);
            TabBarView.this.listener.onTabSelected(index, t);
          }
        }
      };
      setOnClickListener(listener);
    }

    public void setTextSize2(int textSize) {
      label.setTextSize(textSize);
    }

    /**
     * Records the state and recolours the tab without calling super, so the label and badge never
     * receive the selected state themselves.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
      this.selected = selected;
      applyTint(highlightColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
      // measure(0, 0) is an UNSPECIFIED spec, so the label and badge take their natural size.
      label.measure(0, 0);
      badge.measure(0, 0);
      DisplayUtil.measureExactly(dot, dotSize, dotSize);
    }

    public String getText() {
      return text;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      DisplayUtil.layoutAt(label, (getMeasuredWidth() - label.getMeasuredWidth()) / 2, (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
      // The dot sits 2dp right of the label and is vertically aligned with it. The badge is pinned
      // at the label's right edge, 8dp from the top.
      DisplayUtil.alignVerticalCenter(dot, label, label.getRight() + DisplayUtil.dpToPx(2));
      DisplayUtil.layoutAt(badge, label.getRight(), DisplayUtil.dpToPx(8));
    }

    public void setTextColor2(int color) {
      label.setTextColor(color);
    }

    public void setText(final String t) {
      label.setText(t);
      label.requestLayout();
    }

    public void setBadgeCount(int count) {
      // Repeating the same count skips the update and the relayout.
      if (badgeCount == count) return;
      badgeCount = count;
      badge.setNum(count);
      badge.requestLayout();
    }

    public void clearBadge() {
      badge.clear();
    }

    public void setIndex(int index) {
      this.index = index;
    }

    /**
     * A selected tab takes the given colour. An unselected tab gets grey when the given colour is
     * exactly 0xff117bfd, and otherwise a dimmed version of the highlightColor field, not of the
     * argument.
     */
    public void applyTint(int color) {
      if (selected) {
        label.setTextColor(color);
        if (moreIcon != null) {
          moreIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
      } else {
        // 非选中的
        if (color == 0xff117bfd) {
          label.setTextColor(0xff424242);
        } else {
          label.setTextColor(ColorUtils.dim(highlightColor));
        }
        if (moreIcon != null) {
          if (color == 0xff117bfd) {
            moreIcon.setColorFilter(0xff424242, PorterDuff.Mode.SRC_ATOP);
          } else {
            moreIcon.setColorFilter(ColorUtils.dim(highlightColor), PorterDuff.Mode.SRC_ATOP);
          }
        }
      }
    }

    /**
     * Replaces the dot's background with this tab's own mutated icon, which stays untinted until
     * applyTint next runs.
     */
    public void showMoreIcon() {
      dot.setVisibility(View.VISIBLE);
      moreIcon = getResources().getDrawable(R.drawable.ic_tab_label_more_down).mutate();
      dot.setBackground(moreIcon);
    }

  }

  public interface OnTabListener {
    void onTabSelected(int index, String text);
    void onMoreClick(int index);
  }
}
