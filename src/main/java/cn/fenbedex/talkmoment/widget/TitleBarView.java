/*
 * Draws a title bar with a back button and an optional title view placed after it, both shifted
 * down by topOffset, which is taken from the status bar height. A back click hides the keyboard
 * and asks AppContext to go back. The bar's height and each child's vertical centring use
 * statusBarHeight plus topOffset, so updateTopOffset has to trigger a new layout.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ui.ViewUtil;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;
import unnamed.IconButton;

public class TitleBarView extends FrameLayout implements View.OnClickListener {
  private IconButton backButton;
  // 顶部偏移（状态栏高度）
  public int topOffset;
  private int statusBarHeight;
  protected int barHeight;
  private View title;

  public TitleBarView(Context context, View title) {
    super(context);
    barHeight = ViewUtil.dp2px(context, 56);
    initStatusBar(getContext());
    backButton = new IconButton(context);
    backButton.setImageResource(R.drawable.ic_nav_back);
    backButton.setIconSize(24);
    backButton.setOnClickListener(this);
    addView(backButton);
    setTitle(title);
  }

  private void initStatusBar(Context context){
    statusBarHeight = ViewUtil.getTitleBarHeight(context);
    updateTopOffset();
  }

  /**
   * A null title is ignored and the current one is kept. A new title replaces the old view instead
   * of stacking on it.
   */
  public void setTitle(View title) {
    if(title == null){
      return;
    }
    if (this.title !=null){
      removeView(this.title);
    }
    this.title = title;
    addView(this.title);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(backButton)){
      AppContext.getInstance().hideKeyboard();
      AppContext.getInstance().goBack();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The height spec is ignored, and the bar is always statusBarHeight plus topOffset tall.
    int height = statusBarHeight +topOffset;

    // 返回按钮
    ViewUtil.measureExactly(backButton, barHeight, barHeight);
    if (title != null) {
      title.measure(0, 0);
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Centred within the statusBarHeight band below the offset. A 56px band with a 56px button
    // gives y = 0 + topOffset.
    DisplayUtil.layoutAt(backButton, 0, (statusBarHeight - backButton.getMeasuredHeight()) / 2 + topOffset);
    if (title != null) {
      // The title starts at the back button's right edge and is centred in the same band.
      DisplayUtil.layoutAt(title, backButton.getRight(), (statusBarHeight - title.getMeasuredHeight()) / 2 + topOffset);
    }

  }

  public void updateTopOffset() {
    topOffset = DisplayUtil.getStatusBarHeight();
    requestLayout();
  }
}
