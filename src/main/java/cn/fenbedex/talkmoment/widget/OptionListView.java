/*
 * Shows a full-screen overlay holding a vertical list of text options in a rounded, scrollable
 * panel that is centred with fixed margins. setList rebuilds the rows and gives each row a
 * background chosen by its position. A click on a row reports the row's index and text to
 * OnSelectListener and then dismisses the overlay. A click that reaches the overlay itself only
 * dismisses it.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;
import unnamed.DrawableUtil;
import unnamed.OverlayView;
import unnamed.ThrottledClickListener;

public class OptionListView extends OverlayView {

  /**
   * Holds the rows inside scrollView, so a long list scrolls instead of overflowing the margins.
   */
  private LinearLayout container;
  private ScrollView scrollView;
  /**
   * These margins apply to each side, which is why onMeasure subtracts each one twice.
   */
  private int horizontalMargin = DisplayUtil.dpToPx(32);
  private int verticalMargin = DisplayUtil.dpToPx(64);
  private final int cornerRadius = DisplayUtil.dpToPx(12);
  private int itemPadding = DisplayUtil.dpToPx(16);

  private OnSelectListener selectListener;

  public OptionListView(@NonNull Context context) {
    super(context);
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    scrollView = new ScrollView(context);
    scrollView.setBackgroundDrawable(DrawableUtil.createRoundedDrawable(cornerRadius, 0xfff1f3f5));
    scrollView.addView(container);
    addView(scrollView);
    setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        OptionListView.this.dismiss();
      }
    });
  }

  public void setSelectListener(OnSelectListener selectListener) {
    this.selectListener = selectListener;
  }

  /**
   * A null or empty array returns without clearing, so the previous rows stay. Any other array
   * replaces all rows.
   */
  public void setList(String[] list) {
    if (list == null || list.length == 0) {
      return;
    }
    container.removeAllViews();
    // A lone option uses the same pressable drawable as the middle rows of a longer list.
    if (list.length == 1) {
      OptionItemView itemView = new OptionItemView(getContext(), 0);
      itemView.setText(list[0]);
      itemView.setBackgroundDrawable(DrawableUtil.createPressableDrawable(cornerRadius));
      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
      container.addView(itemView, param);
    } else {
      for (int i = 0; i < list.length; i++) {
        String ts = list[i];
        OptionItemView itemView = new OptionItemView(getContext(), i);
        itemView.setText(ts);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        // The last row gets bottom-rounded corners and no margin. Every other row gets a 1dp
        // bottom gap that lets the panel background show through as a separator line.
        if (i == list.length - 1) {
          itemView.setBackgroundDrawable(DrawableUtil.createBottomRoundedDrawable(cornerRadius));
        } else {
          p.bottomMargin = DisplayUtil.dpToPx(1);
          // The first row gets top-rounded corners, and middle rows get the plain pressable
          // background.
          if (i == 0) {
            itemView.setBackgroundDrawable(DrawableUtil.createTopRoundedDrawable(cornerRadius));
          } else {
            itemView.setBackgroundDrawable(DrawableUtil.createPressableDrawable(cornerRadius));
          }
        }
        container.addView(itemView, p);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The overlay takes the full given size. The panel width is exact, but its height is only a
    // cap, so short lists wrap. For example, if the margins come to 96px and 192px on a 1080x1920
    // area, the panel is 888px wide and at most 1536px tall.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    int sh = height - verticalMargin * 2;
    int sw = width - horizontalMargin * 2;
    scrollView.measure(MeasureSpec.makeMeasureSpec(sw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(sh, MeasureSpec.AT_MOST));
    setMeasuredDimension(width, height);
  }

  /**
   * Centring uses the panel's measured size, so a short list floats in the middle of the screen.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // 居中对齐
    DisplayUtil.layoutAt(scrollView, (getMeasuredWidth() - scrollView.getMeasuredWidth()) / 2, (getMeasuredHeight() - scrollView.getMeasuredHeight()) / 2);
  }

  class OptionItemView extends TextView {
    // 已经是所属的位置了
    private int position;

    public OptionItemView(Context context, int position) {
      super(context);
      this.position = position;
      setGravity(Gravity.CENTER);
      setTextSize(16);
      setSingleLine();
      setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
      setEllipsize(TextUtils.TruncateAt.END);
      setTextColor(DrawableUtil.createColorStateList(DisplayUtil.getColorRes(R.color.registerColor), Color.WHITE));
      // Reports the row's own index and its current text, then dismisses even when no listener is
      // set.
      setOnClickListener(new ThrottledClickListener(true) {
        @Override
        public void onThrottledClick(View v) {
          if (selectListener != null) {
            selectListener.onSelect(OptionItemView.this.position, OptionItemView.this.getText().toString());
          }
          OptionListView.this.dismiss();
        }
      });
    }

  }

  public interface OnSelectListener {
    void onSelect(int index, String text);
  }
}
