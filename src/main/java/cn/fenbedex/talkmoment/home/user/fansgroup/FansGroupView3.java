/*
 * Shows the timeline page of one fans group. A content container sits under an overlaid title bar
 * whose alpha follows the container's scroll behaviour. A floating button opens the post menu, and
 * a bottom join bar appears while the group is not joined (isRead false). The option icon switches
 * to an edit mode, which shows a colour panel, a divider and a close button. Panel changes preview
 * on the title bar, join bar and fab, are written to the model's unreadState only by saveColors,
 * and are restored from it when edit mode is left. The page registers with FansGroupManager while
 * attached to a window.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkManager;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkModel;
import cn.fenbedex.talkmoment.chat.search.GroupChatSearchView;
import cn.fenbedex.talkmoment.home.user.behavior.WaHeaderTabViewBehavior;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansDetailLayout;
import cn.fenbedex.talkmoment.home.user.ugc.UgcMenuView;
import cn.fenbedex.talkmoment.widget.WaListPopupMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorUtils;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.FabView;
import unnamed.JsonUtils;
import unnamed.KeyboardHelper;
import unnamed.PopupManager;
import unnamed.ThemeColorPanel;
import unnamed.ThrottledClickListener;
import unnamed.TitleBar;
import unnamed.UserManager;

/***
 *
 * 前圈时间轴首页
 */
public class FansGroupView3 extends ViewGroup {

    private final FansGroupModel fansGroup;
    private ImageView closeButton;
    /**
     * Infers from size changes whether the soft keyboard is up; onSizeChanged hides the fab while
     * it is.
     */
    private KeyboardHelper sizeHelper;
    private FabView fab;
    /**
     * Its visibility also shortens the content area in onMeasure and raises the fab in onLayout.
     */
    private JoinButton joinButton;
    private View divider;
    /**
     * Set by getTalkModel to an empty model for kind 0, or to a loaded model. It stays null until
     * a load returns a non-null result.
     */
    private WaTalkModel talkModel;
    private FansGroupConfig config;
    /**
     * Colour editing panel. setEditing shows and hides it together with divider and closeButton.
     */
    private ThemeColorPanel bottomBar;
    private TitleBar header;
    private final FansGroupContainer contentView;


    /**
     * Full-width white bar whose label is a rounded gradient box inset inside it. A click joins
     * the group or, for a logged-out user, starts login.
     */
    public class JoinButton extends ViewGroup {

        private TextView label;
        private int verticalPadding;
        private int horizontalPadding;
        private int innerPadding;
        private GradientDrawable background;


        public JoinButton(Context context) {
            super(context);
            setBackgroundColor(0xffffffff);

            // verticalPadding is the whole bar height (50dp). The label is inset 16dp horizontally
            // and 6dp vertically, so it is 38dp tall.
            verticalPadding = DisplayUtil.dpToPx(50);
            horizontalPadding = DisplayUtil.dpToPx(16);
            innerPadding = DisplayUtil.dpToPx(6);

            label = new TextView(context);
            label.setText("加入");
            label.setTextColor(0xffffffff);
            label.setTextSize(18.0F);
            label.setGravity(Gravity.CENTER);

            background = new GradientDrawable();
            background.setCornerRadius(DisplayUtil.dpToPx(8));
            background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            background.setColors(new int[]{getResources().getColor(R.color.article_text_color), getResources().getColor(R.color.article_text_color_end)});

            label.setBackground(background);

            addView(label);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is parked on AppContext before login so the login callback can
                    // reopen it. That callback reopens it whether or not an exception is passed.
                    if (!UserManager.getInstance().isLogined()) {
                        AppContext.getInstance().setPendingFansGroup(fansGroup);
                        UserManager.getInstance().showLoginWithCallback(new ExceptionCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                AppContext.getInstance().openPendingFansGroup();
                            }
                        });
                        return;
                    }

                    // A click on an already joined group does nothing.
                    if (fansGroup.isRead == false) {
                        EventTracker.getInstance().trackEvent(context,"fanquan_timeline_join");
                        FansGroupManager.getInstance().joinOrOpen(getContext(), fansGroup, new ResultCallback<String>() {
                            @Override
                            public void onResult(String args) {
                                // A non-null result is an error message to show; null means the
                                // join succeeded.
                                if (args != null) {
                                    JsonUtils.showToast(getContext(), args);
                                    return;
                                }

                                JsonUtils.showToast(getContext(), "加入成功~");

                                // 插入到目录中
                                ArrayList list = FansGroupManager.getInstance().getGroupList();
                                // The manager's group list may be null; in that case only the
                                // local model is updated.
                                if (list != null) {
                                    list.add(fansGroup);
                                }

                                // 更新UI
                                fansGroup.isRead = true;
                                // Setting isRead and notifying lets other views of this model
                                // update. Hiding the bar then makes the page re-measure without
                                // it.
                                fansGroup.notifyChanged();
                                setVisibility(GONE);
                            }
                        });
                    }

                }
            });
        }

        public void setColors(int color) {
            // The gradient runs left to right from a lightened variant to the chosen colour. The
            // label text takes the colour's contrast colour so it stays readable on it.
            int[] colors = new int[]{ColorUtils.lighten(color), color};
            background.setColors(colors);
            label.setTextColor(ColorUtils.contrastColor(color));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = verticalPadding;

            // The width comes from the parent spec and the height is always verticalPadding. For
            // example, a 360dp width gives a label 328dp by 38dp.
            DisplayUtil.measureExactly(label, w - horizontalPadding * 2, h - innerPadding * 2);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(label, horizontalPadding, innerPadding);
        }
    }

    /**
     * pushedFromNotification is only passed on to the content container.
     */
    public FansGroupView3(final Context context, final FansGroupModel fansGroup, boolean pushedFromNotification) {
        super(context);


        this.fansGroup = fansGroup;

        sizeHelper = new KeyboardHelper(context);

        WaHeaderTabViewBehavior behavior = new WaHeaderTabViewBehavior();
        // The behaviour reports a signed offset, and its absolute value drives the title bar's
        // alpha through updateHeaderAlpha.
        behavior.setOnOffsetChangedListener(new ResultCallback<Float>() {
            @Override
            public void onResult(Float value) {
                updateHeaderAlpha(Math.abs(value));
            }
        });

        contentView = new FansGroupContainer(context, fansGroup, behavior, pushedFromNotification);
        addView(contentView);

        header = new TitleBar(context);
        header.setTitle(fansGroup.groupName);
        header.navIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // While editing, back does not leave the page: canExitEdit returns true only when
                // edit mode is not active.
                if (!canExitEdit()) return;

                AppContext.getInstance().goBack();
            }
        });
        header.optionIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                setEditing(true);
            }
        });
        header.settingsIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // The detail page needs a logged-in user; otherwise only the login page is shown.
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }

                FansDetailLayout fansDetailLayout = new FansDetailLayout(context, fansGroup);
                AppContext.getInstance().pushView(fansDetailLayout, new PopupManager.PopupAdapterCallback() {
                    @Override
                    public void onDismiss() {
                        super.onDismiss();

                        // 触发朋友圈的通知事件
                        fansGroup.notifyChanged();

                        // 200ms after the detail page closes, the join bar is shown again if the
                        // group is still not joined. This check never hides it.
                        AppContext.getInstance().postDelayed(new DelayedTask() {
                            @Override
                            public void execute() {
                                // 如果没读，则显示出来底部的加入按钮
                                if (fansGroup.isRead == false) {
                                    joinButton.setVisibility(VISIBLE);
                                }
                            }
                        }, 200);
                    }
                });
            }
        });
        header.moreIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                FansGroupShareView shareView = new FansGroupShareView(getContext());
                shareView.setFansGroupShareModel(fansGroup);
                shareView.setTitle("分享");
                AppContext.getInstance().pushView(shareView);
            }
        });
        header.searchIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                GroupChatSearchView searchView =
                        new GroupChatSearchView(getContext(), fansGroup, false);
                AppContext.getInstance().pushView(searchView);
            }
        });

        // Start-up colours come from unreadState, the same source canExitEdit uses to restore
        // them.
        header.setBgColor(fansGroup.unreadState.getBgColor());
        header.setFrontColor(fansGroup.unreadState.getFrontColor());

        addView(header);

        fab = new FabView(context);

        int size = DisplayUtil.dpToPx(60);
        fab.setIconSize(size);
        fab.setIcons(R.drawable.wa_new_group_btn_timeline_nor, R.drawable.wa_new_group_btn_timeline_press);
        fab.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Fast clicks are filtered twice, by the throttled listener and by
                // JsonUtils.isFastClick.
                if (JsonUtils.isFastClick()) return;

                // 如果没读，则显示出来底部的加入按钮
                if (fansGroup.isRead == false) {
                    JsonUtils.showToast(getContext(), "请先加入圈子~");
                    return;
                }
                EventTracker.getInstance().trackEvent(context,"fanquan_addtimeline");
                //  执行滑出动画
                animateFabOut();

                // The fab slides out while the post menu is open and slides back in from its close
                // callback. The menu is given the content's main list view.
                UgcMenuView ugcMenuView = new UgcMenuView(getContext(), fansGroup, false);
                ugcMenuView.setRecycleView(contentView.getMainRecycleView());
                ugcMenuView.showWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        animateFabIn();
                    }
                });
            }
        });
        addView(fab);


        joinButton = new JoinButton(context);
        // Groups that are already joined start without the join bar.
        if (fansGroup.isRead) {
            joinButton.setVisibility(GONE);
        }
        addView(joinButton);

        bottomBar = new ThemeColorPanel(context);
        // The edit-mode views start hidden until setEditing(true).
        bottomBar.setVisibility(GONE);
        bottomBar.setThemeModel(fansGroup.unreadState);

        bottomBar.setBgColorChangedListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer color) {
                // Each background colour picked is passed to the model through notifyCountChanged
                // and previewed on the title bar. unreadState is not changed until saveColors.
                fansGroup.notifyCountChanged(color.intValue());

                header.setBgColor(color);
            }
        });
        bottomBar.setFrontColorChangedListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer color) {
                // Each foreground colour picked is passed through notifyTotalChanged and previewed
                // on the title bar, join bar and fab via applyColor.
                fansGroup.notifyTotalChanged(color.intValue());

                applyColor(color);
            }
        });
        addView(bottomBar);

        divider = new View(context);
        divider.setBackgroundResource(R.drawable.card_background);
        divider.setVisibility(GONE);
        addView(divider);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_closebtn_selected);
        closeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                saveColors();
                setEditing(false);
            }
        });
        closeButton.setVisibility(GONE);
        addView(closeButton);

        // syncCounters runs before colours are read from unreadState, the same order canExitEdit
        // uses when restoring them.
        fansGroup.syncCounters();
        applyColor(fansGroup.unreadState.getFrontColor());

        // 隐藏编辑按钮
        header.optionIcon.setVisibility(View.GONE);
        getTalkModel();
    }

    /**
     * One foreground colour tints the title bar, the join bar's gradient and label, and the fab's
     * background filter.
     */
    private void applyColor(Integer color) {
        header.setFrontColor(color);
        joinButton.setColors(color);
        fab.setBgColorFilter(color);
    }

    /**
     * Entering edit mode hides the option icon and shows the panel, divider and close button.
     * Leaving reverses all four, which sets the option icon visible.
     */
    private void setEditing(boolean editing) {
        if (editing) {
            header.optionIcon.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            return;
        }

        header.optionIcon.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    //  执行滑出动画
    public void animateFabOut() {
        // Moves the fab 100dp down over 200ms; fillAfter keeps it drawn at the end position until
        // animateFabIn starts a new animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, DisplayUtil.dpToPx(100));
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        fab.startAnimation(translateAnimation);
    }

    public void animateFabIn() {
        // Starts 100dp below the laid-out position and returns to it over 200ms, overshooting
        // slightly (tension 1).
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0, DisplayUtil.dpToPx(100), 0);
        translateAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        translateAnimation.setDuration(200);
        fab.startAnimation(translateAnimation);
    }

    public FansGroupView3 setConfig(FansGroupConfig config) {
        this.config = config;

        // config must not be null. The index is applied before the config itself, and the method
        // returns this so it can be chained after the constructor.
        contentView.setCurrentIndex(config.index);
        contentView.setConfig(config);

        return this;
    }

    private void getTalkModel() {
        if (this.fansGroup.kind == 0) {
            this.talkModel = new WaTalkModel();
            return;
        }

        WaTalkManager.getInstance().loadTalk(fansGroup.kind, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // A null result leaves talkModel as it was.
                if (result == null) {
                    return;
                }

                WaTalkModel model = (WaTalkModel) result;
                FansGroupView3.this.talkModel = model;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with popPage in onDetachedFromWindow, so the manager holds this page only while
        // it is attached.
        FansGroupManager.getInstance().pushPage(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fansGroup != null) {
            fansGroup.clearListeners();
        }

        FansGroupManager.getInstance().popPage(this);
    }


    //外部触发，重新加载内容
    public void reloadContent() {
        contentView.refreshCurrentTab();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);


        DisplayUtil.measureExactly(header, w, 0);

        // A zero spec is UNSPECIFIED, so the fab and close button take their natural sizes.
        fab.measure(0, 0);
        closeButton.measure(0, 0);

        // With the join bar visible, the content is shortened by the bar's height so it ends above
        // the bar; otherwise it fills the page.
        if (joinButton.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(joinButton, w, 0);
            DisplayUtil.measureExactly(contentView, w, h - joinButton.getMeasuredHeight());
        } else {
            DisplayUtil.measureExactly(contentView, w, h);
        }

        DisplayUtil.measureExactly(divider, w, DisplayUtil.dpToPx(7));

        // The colour panel gets the full width spec and an unspecified height.
        bottomBar.measure(widthMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The keyboard helper must see every size change before isKeyboardShown is read.
        sizeHelper.onSizeChanged(w, h, oldw, oldh);

        if (sizeHelper.isKeyboardShown()) {
            fab.setVisibility(GONE);
        } else {
            fab.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(header, 0, 0);
        // Header and content both start at the top, so the title bar overlays the content instead
        // of pushing it down.
        DisplayUtil.layoutAt(contentView, 0, 0);


        // 根据加入按钮是否显示来布局fab
        int rightBottomX = getMeasuredWidth() - fab.getMeasuredWidth() - DisplayUtil.dpToPx(16);
        int initY = getMeasuredHeight() - fab.getMeasuredHeight();
        // The fab sits 16dp from the right edge. Its bottom margin is 66dp with the join bar (the
        // bar's 50dp plus 16dp) and 16dp without it.
        int rightBottomY = joinButton.getVisibility() == VISIBLE ? initY - DisplayUtil.dpToPx(66) : initY - DisplayUtil.dpToPx(16);
        DisplayUtil.layoutAt(fab, rightBottomX, rightBottomY);

        int y = getMeasuredHeight() - joinButton.getMeasuredHeight();
        DisplayUtil.layoutAt(joinButton, 0, y);

        // The panel is anchored to the bottom edge, and the 7dp divider goes directly above it.
        // Both use bottomBar.getTop(), which is valid only after this layout call.
        DisplayUtil.layoutAt(bottomBar, 0, getMeasuredHeight() - bottomBar.getMeasuredHeight());

        DisplayUtil.layoutAt(divider, 0, bottomBar.getTop() - divider.getMeasuredHeight());

        // The close button sits 16dp from the right and straddles the panel's top edge, half above
        // it and half below.
        DisplayUtil.layoutAt(closeButton, getMeasuredWidth() - closeButton.getMeasuredWidth() - DisplayUtil.dpToPx(16), bottomBar.getTop() - closeButton.getMeasuredHeight() / 2);
    }

    /**
     * 退出编辑状态
     */
    public boolean canExitEdit() {
        // Returns true only when not editing; the back handler then leaves the page.
        if (bottomBar.getVisibility() != VISIBLE) {
            return true;
        }

        // If the panel's colours match the saved theme, edit mode ends silently and the page stays
        // open.
        if (bottomBar.isThemeMatched()) {
            setEditing(false);
            return false;
        }

        List<String> list = new ArrayList<>();
        list.add("保存");
        list.add("丢弃");

        // The dialog offers Save (index 0) and Discard, plus cancel.
        new WaListPopupMenu.Builder().setTitle("要保存更改吗？").setItems(list).setShowCancel(true).setOnItemSelectedListener(new WaListPopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item, int realIndex, int sourceIndex) {

                // 退出编辑功能
                if (realIndex == 0) {
                    // 保存颜色
                    saveColors();
                }

                // 恢复颜色设置
                fansGroup.syncCounters();
                // After either choice, colours are re-read from unreadState. Discarded previews
                // are replaced by the stored colours, and saved ones are reapplied.
                header.setBgColor(fansGroup.unreadState.getBgColor());
                applyColor(fansGroup.unreadState.getFrontColor());
                setEditing(false);

                AppContext.getInstance().dismissPopup();
            }
        }).build(getContext()).show();

        // Returns false whenever editing was active, because the page stays while the dialog
        // decides.
        return false;
    }

    private void saveColors() {
        // Within this class, this is the only place the panel's colours are written into
        // unreadState.
        fansGroup.unreadState.setBgColor(bottomBar.getCurrentBgColor());
        fansGroup.unreadState.setFrontColor(bottomBar.getColorFrontColor());
    }

    private void updateHeaderAlpha(float distanceY) {
        // Alpha is the scroll distance past the status bar divided by the header height, and it is
        // not clamped here. For example, an offset of 150px, a 50px status bar and a 200px header
        // give 0.5; an offset below the status bar height gives a negative value.
        int h = header.getMeasuredHeight();

        distanceY -= DisplayUtil.getStatusBarHeight();
        float alpha = distanceY / h;

        header.updateAlpha(alpha);
    }

}
