/*
 * Builds a popup menu with two rows for a fans group: one toggles the special follow and one
 * leaves the group. Each row calls FansGroupManager. The result callback always dismisses the
 * menu. A null result counts as failure and stops there. Otherwise it shows a toast, calls the
 * optional refresh callback with true, and notifies the optional StickAlertListener. The inner
 * MenuContentView builds and positions the rows. The outer view only measures that content and
 * adopts its size.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import unnamed.ConfirmDialog;
import unnamed.DisplayUtil;
import unnamed.JsonUtils;

public class FansGroupMenu extends ConfirmDialog {

    /**
     * Pixel height of each menu row (50dp). The content view's height is twice this plus one pixel
     * for the divider.
     */
    private final int itemHeight;
    private final MenuContentView contentView;

    /**
     * 特别关注群回调
     */
    interface StickAlertListener {
        boolean canFollowChange(FansGroupModel model);

        void onFollowSuccess(FansGroupModel model);

        void onQuitSuccess(FansGroupModel model);
    }

    /**
     * Both listeners are optional and each is null-checked before use. With neither set, the
     * server call still runs and the menu still dismisses.
     */
    private ResultCallback refreshListener;
    private StickAlertListener stickAlertListener;
    private FansGroupModel fansGroup;


    /**
     * fansGroup must be assigned before MenuContentView is built, because that constructor reads
     * fansGroup.isJoined to choose the first row's label.
     */
    public FansGroupMenu(Context context, FansGroupModel model) {
        super(context);
        this.fansGroup = model;
        itemHeight = DisplayUtil.dpToPx(50);
        contentView = new MenuContentView(context);
        setContentView(contentView);
        setCancelable(false);
    }

    public void setOnRefreashListaner(ResultCallback listener) {
        this.refreshListener = listener;
    }

    public void setOnShowStickAlertViewListener(StickAlertListener listener) {
        this.stickAlertListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured against the container size, but its own onMeasure ignores the
        // specs. The dialog therefore always ends up 296dp wide and two rows plus one pixel tall.
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        int containerHeight = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(contentView, containerWidth, containerHeight);

        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content sits at the top-left, and this view is sized to match it exactly.
        DisplayUtil.layoutAt(contentView, 0, 0);
    }

    class MenuContentView extends ViewGroup {

        private TextView followButton;
        private View divider;
        private TextView quitButton;
        private int padding;
        private int spacing;


        public MenuContentView(final Context context) {
            super(context);

            setBackgroundResource(R.drawable.bg_white_4);

            padding = DisplayUtil.dpToPx(16);
            spacing = DisplayUtil.dpToPx(8);

            // The label is chosen once, at construction, from isJoined. Nothing in this class
            // updates it after a toggle.
            String hint = fansGroup.isJoined ? "取消特别关注" : "特别关注";
            followButton = new TextView(context);
            followButton.setTextColor(0xff424242);
            followButton.setTextSize(15.0F);
            followButton.setGravity(Gravity.CENTER);
            followButton.setText(hint);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener can veto the change by returning false. With no listener the
                    // request always goes ahead.
                    if (stickAlertListener != null && !stickAlertListener.canFollowChange(fansGroup)) {
                        return;
                    }
                    // The current isJoined value and the group id go to the manager, and a null
                    // result in the callback means the request failed.
                    FansGroupManager.getInstance().setUserTop(fansGroup.isJoined, fansGroup.groupId, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // dismiss runs before the result is checked, so the menu also closes
                            // on failure, just without a toast or callbacks.
                            dismiss();
                            if (result == null) {
                                return;
                            }

                            String text = fansGroup.isJoined ? "取消特别关注成功" : "特别关注成功";
                            JsonUtils.showToast(getContext(), text);

                            if (refreshListener != null) {
                                refreshListener.onResult(true);
                            }

                            if (stickAlertListener != null) {
                                stickAlertListener.onFollowSuccess(fansGroup);
                            }
                        }
                    });
                }
            });
            addView(followButton);

            divider = new View(context);
            divider.setBackgroundColor(0xffe5e5e5);
            addView(divider);

            quitButton = new TextView(context);
            quitButton.setTextColor(0xff424242);
            quitButton.setTextSize(15.0F);
            quitButton.setGravity(Gravity.CENTER);
            quitButton.setText("退出圈子");
            quitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the group has no veto step, unlike the follow row. It uses the same
                    // dismiss-then-check pattern.
                    FansGroupManager.getInstance().leaveGroup(fansGroup.groupId, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            dismiss();
                            if (result == null) {
                                return;
                            }
                            AppContext.getInstance().showToast("退出成功");

                            if (refreshListener != null) {
                                refreshListener.onResult(true);
                            }

                            if (stickAlertListener != null) {
                                stickAlertListener.onQuitSuccess(fansGroup);
                            }
                        }
                    });
                }
            });
            addView(quitButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is fixed at 296dp whatever the incoming specs. For example, at density 2
            // the menu is 592px wide and 201px tall (two 100px rows plus the 1px divider).
            int menuWidth = DisplayUtil.dpToPx(296);

            DisplayUtil.measureExactly(followButton, menuWidth, itemHeight);
            // The divider is 32dp narrower than the rows (16dp padding each side) and is laid out
            // from x = padding.
            DisplayUtil.measureExactly(divider, menuWidth - padding * 2, 1);
            DisplayUtil.measureExactly(quitButton, menuWidth, itemHeight);

            setMeasuredDimension(menuWidth, itemHeight * 2 + 1);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Rows stack from the top: the follow row at 0, the divider at the follow row's
            // height, and the quit row one pixel lower.
            int y = 0;

            DisplayUtil.layoutAt(followButton, 0, y);
            y += followButton.getMeasuredHeight();
            DisplayUtil.layoutAt(divider, padding, y);
            y += divider.getMeasuredHeight();
            DisplayUtil.layoutAt(quitButton, 0, y);
        }
    }


}
