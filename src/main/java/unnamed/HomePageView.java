/*
 * Builds a home screen that wraps the side menu in a drawer, then reshapes inherited screens by
 * finding child views by class or visible text and hiding, detaching, relabeling or rewiring them.
 * The constructor makes the menu content plus a right-edge shadow the drawer's content, then
 * fetches one fixed fans group; when a model arrives, a FansGroupView bound to it becomes the
 * drawer's main view and the drawer is shown. Login state drives several steps: checkLogin either
 * opens the login page or joins the group and marks the model read, and a user-id observer
 * reapplies the logged-in header changes after a later login. The nested subclasses adjust their
 * parents in constructors and again in onMeasure, rechecking children on each pass. Touch dispatch
 * records the horizontal distance of each gesture.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ErrorResultCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.DrawerView;
import cn.fenbedex.talkmoment.card_feature.talk.TalkCardView;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkListHeaderView;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkListView;
import cn.fenbedex.talkmoment.card_feature.task.TaskPageView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.MenuItemView;
import cn.fenbedex.talkmoment.home.SwitchItemView;
import cn.fenbedex.talkmoment.home.user.FansGroupMember;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansDetailLayout;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansGroupDetailView;
import cn.fenbedex.talkmoment.home.user.fans.detail.FounderInfoView;
import cn.fenbedex.talkmoment.home.user.fans.detail.GroupTopicsLayout;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.TagInstructionView;
import cn.fenbedex.talkmoment.home.user.fansgroup.GroupOptionItemView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupConfig;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupContainerView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView2;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupView3;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaFansGroupListView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;

/**
 * Root view whose only direct child, added in the constructor, is the drawer; the menu and the
 * group page live inside the drawer's content and main views.
 */
public class HomePageView extends FrameLayout {

    /**
     * Hidden until the group fetch delivers a model. Its content is the menu frame and its main
     * view the group page; the group title bar's nav icon and onBackPressed open and close it.
     */
    private DrawerView drawerView;

    /**
     * Holds the menu screen that setupViews and the login observer search by class.
     */
    private final ContentView contentContainer;

    /**
     * A 12dp strip at the right edge of the content frame, filled with a left-to-right gradient
     * from transparent to faint black, so it reads as a shadow.
     */
    private View shadowView;

    /**
     * The fetched group, null until the fetch callback stores it. The join callback in checkLogin
     * null-checks it; the settings click in FansGroupView and MemberDetailView read it directly.
     */
    private FansGroupModel fansGroup;
    /**
     * Raw screen X at the latest ACTION_DOWN, read again on ACTION_UP or ACTION_CANCEL.
     */
    private int touchDownX;

    private FansGroupView groupView;

    /**
     * The profile header TextView whose text contained 个人主页; setupViews assigns it and the login
     * observer rewrites it with the new user identifier.
     */
    private TextView identifierView;

    public HomePageView(@NonNull Context context) {
        super(context);

        AppContext.homeViewCreated = true;

        drawerView = new DrawerView(getContext());
        // Stays GONE until the fetch callback has set a main view, so the drawer is never shown
        // empty.
        drawerView.setVisibility(GONE);
        addView(drawerView);

        FrameLayout contentFrame = new FrameLayout(getContext());

        contentContainer = new ContentView(context);
        contentFrame.addView(contentContainer);

        shadowView = new View(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[]{
                0x00000000,
                0x1a000000,
        });
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        shadowView.setBackground(gradientDrawable);
        // Full height and 12dp wide; gravity RIGHT pins the shadow to the right edge of the
        // content frame.
        LayoutParams shadowLayoutParams = new LayoutParams(DisplayUtil.dipToPx(12), LayoutParams.MATCH_PARENT);
        shadowLayoutParams.gravity = Gravity.RIGHT;
        contentFrame.addView(shadowView, shadowLayoutParams);

        drawerView.setContentView(contentFrame);

        // The callback ignores its exception argument and returns on a null model, which leaves
        // the drawer hidden and fansGroup null.
        FansGroupManager.getInstance().fetchGroupByUid("497189206bbead2ef2c057f2f8faf4aa", new ErrorResultCallback<FansGroupModel>() {
            @Override
            public void onResult(Exception e, FansGroupModel fansGroupModel) {
                if (fansGroupModel == null) {
                    return;
                }

                fansGroup = fansGroupModel;

                // A group that the manager reports as favorite gets isSearchable set before
                // binding, so the bound page sees the flag.
                if (fansGroupModel != null && FansGroupManager.getInstance().isFavorite(fansGroupModel.groupId)) {
                    fansGroupModel.isSearchable = true;
                }

                groupView = new FansGroupView(context);

                // The user counts as a member when the model's kind equals the current uid or when
                // the manager reports membership; this flag is passed into the page built by bind.
                boolean inThisGroup = fansGroupModel.kind == AppUser.getUid()
                        || FansGroupManager.getInstance().isMemberOfGroup(fansGroupModel);

                groupView.bind(inThisGroup, fansGroupModel, new FansGroupConfig());

                drawerView.setMainView(groupView);
                drawerView.setVisibility(View.VISIBLE);

                // Only an unread group triggers checkLogin, which either shows the login page or
                // joins the group and marks it read.
                if (!fansGroup.isRead) {
                    checkLogin();
                }
            }
        });

        // setupViews touches only contentContainer, so it does not depend on whether the fetch
        // callback has already run.
        setupViews();

        // After a later login, retries the join, disables the profile header and shows the new
        // user's identifier line. This matches the logged-in rule applied once in setupViews.
        UserManager.getInstance().addUserIdObserver(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                if (UserManager.getInstance().isLogined()) {
                    checkLogin();

                    UserCenterView view = ViewTools.findFirstOfClass(contentContainer, UserCenterView.class);

                    UserCenterView.ProfileHeaderView header = ViewTools.findFirstOfClass(contentContainer, UserCenterView.ProfileHeaderView.class);
                    header.setEnabled(false);
                    identifierView.setText(UserManager.getInstance().getUserInfo().getUserIdentifier());
                }
            }
        });
    }

    /**
     * Returns true when it handled back by closing the open drawer; false leaves back handling to
     * the caller.
     */
    public boolean onBackPressed() {
        if (drawerView.isOpen()) {
            drawerView.close();
            return true;
        }

        return false;
    }

    /**
     * When logged out, shows the login page and returns without joining, so isRead stays false and
     * the next trigger tries again. When logged in, joins the same fixed group uid that the
     * constructor fetches.
     */
    private void checkLogin() {
        if (!UserManager.getInstance().isLogined()) {
            UserManager.getInstance().showLoginPage();
            return;
        }

        FansGroupManager.getInstance().joinGroupWithCode(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                // The result object is never inspected, so isRead is set whatever the join
                // returns. fansGroup can still be null here when the login observer calls
                // checkLogin before the fetch has stored a model.
                if (fansGroup != null) {
                    fansGroup.isRead = true;
                }
            }
        }, "497189206bbead2ef2c057f2f8faf4aa", "");
    }

    /**
     * Reshapes the inherited menu screen in place. Every findFirstOfClass result is used without a
     * null check, so each of these views must already exist in contentContainer at construction.
     */
    private void setupViews() {
        //menu header
        MenuHeaderView menuHeaderView = ViewTools.findFirstOfClass(contentContainer, MenuHeaderView.class);
        TextView menuText = ViewTools.findFirstOfClass(menuHeaderView, TextView.class);
        menuText.setText("菜单");

        ImageView imageView = ViewTools.findFirstOfClass(menuHeaderView, ImageView.class);
        // Detaches the menu header's first ImageView, leaving only its text.
        DisplayUtil.detachFromParent(imageView);

        final UserCenterView userCenterView = ViewTools.findFirstOfClass(contentContainer, UserCenterView.class);

        //profile header
        UserCenterView.ProfileHeaderView header = ViewTools.findFirstOfClass(contentContainer, UserCenterView.ProfileHeaderView.class);
        // A logged-in user gets a disabled profile header; the user-id observer repeats this after
        // a later login.
        if (UserManager.getInstance().isLogined()) {
            header.setEnabled(false);
        }

        header.badgeIcon.setVisibility(GONE);

        //shortcut
        UserCenterView.ActivityCenterView activityCenterView = ViewTools.findFirstOfClass(contentContainer, UserCenterView.ActivityCenterView.class);
        UserCenterView.ShortcutView shortcutView = ViewTools.findFirstOfClass(activityCenterView, UserCenterView.ShortcutView.class);

        // Replaces the shortcut's click. Logged-out users see the login page; otherwise a TaskView
        // is built from the current bean total, and closing that popup reloads user info so the
        // total is refreshed.
        shortcutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }

                TaskView taskView = new TaskView(getContext(), userCenterView.getTotalBean());
                AppContext.getInstance().showPopup(taskView, new PopupManager.PopupAdapterCallback() {
                    @Override
                    public void onClosed() {
                        userCenterView.loadUserInfo();
                    }
                });
            }
        });

        //text
        ArrayList<View> views = ViewTools.findAllOfClass(header, TextView.class);
        // Every header TextView containing 个人主页 is switched to the user identifier, and the last
        // one matched becomes identifierView; if none matches, identifierView stays null.
        for (View view : views) {
            TextView v = (TextView) view;
            if (v.getText().toString().contains("个人主页")) {
                v.setText(UserManager.getInstance().getUserInfo().getUserIdentifier());
                identifierView = v;
            }
        }

        //refresh
        AppContext.getInstance().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                userCenterView.loadUserInfo();
            }
        }, 1000);

        //menu items
        ArrayList<View> menuItemViews = ViewTools.findAllOfClass(userCenterView, UserCenterView.MenuItemView.class);
        for (int i = 0; i < menuItemViews.size(); i++) {
            UserCenterView.MenuItemView view = (UserCenterView.MenuItemView) menuItemViews.get(i);
            ArrayList<View> images = ViewTools.findAllOfClass(view, ImageView.class);
            // A row's second ImageView is hidden when it has one; a row with a single image keeps
            // it.
            if (images.size() > 1) {
                images.get(1).setVisibility(GONE);
            }

            String text = ViewTools.getTextOf(view);
            if (text.contains("收藏")) {
                view.showDivider = false;
            }

            // This row is relabeled 消息中心, gets a different icon and opens a MessageCenterView
            // popup. images.get(0) requires the row to hold at least one ImageView.
            if (text.contains("客服")) {
                ArrayList<View> textIcon = ViewTools.findAllOfClass(view, TextView.class);
                for (int j = 0; j < textIcon.size(); j++) {
                    TextView v = (TextView) textIcon.get(j);
                    if (v.getText().toString().contains("客服")) {
                        v.setText("消息中心");
                    }
                }

                ((ImageView) images.get(0)).setImageResource(2131231719);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageCenterView centerView = new MessageCenterView(getContext());
                        AppContext.getInstance().showPopup(centerView);
                    }
                });
            }

            // This row is relabeled 设置, gets a different icon and opens MenuView in a popup,
            // behind the same login check used by the shortcut.
            if (text.contains("安利")) {
                ArrayList<View> textIcon = ViewTools.findAllOfClass(view, TextView.class);
                for (int j = 0; j < textIcon.size(); j++) {
                    TextView v = (TextView) textIcon.get(j);
                    if (v.getText().toString().contains("安利")) {
                        v.setText("设置");
                    }
                }

                ((ImageView) images.get(0)).setImageResource(2131231718);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserManager.getInstance().isLogined()) {
                            UserManager.getInstance().showLoginPage();
                            return;
                        }

                        MenuView menu = new MenuView(getContext());
                        AppContext.getInstance().showPopup(menu);
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) e.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                JsonUtils.recordSwipeDistance(Math.abs((int) e.getRawX() - touchDownX));
                break;
            case MotionEvent.ACTION_CANCEL:
                JsonUtils.recordSwipeDistance(Math.abs((int) e.getRawX() - touchDownX));
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void setCurrentItem(int currentItem) {

    }

    public WaFansGroupListView getFansList() {
        return null;
    }


    /**
     * A talk list with its inherited menu header text blanked, a TitleBar added on top, and the
     * recycler's header replaced by a TalkHeaderView through the inherited mHeaderView field.
     */
    public class MessageCenterView extends WaTalkListView {

        private TitleBar titleView;

        public MessageCenterView(@NonNull Context context) {
            super(context);

            MenuHeaderView menuHeaderView = ViewTools.findFirstOfClass(this, MenuHeaderView.class);
            ViewTools.findFirstOfClass(menuHeaderView, TextView.class).setText("");

            titleView = new TitleBar(context);
            titleView.setTitle("消息中心");
            titleView.setAllBackViewColor(0);
            titleView.setLineColor(0);
            addView(titleView);

            WaRecycleView recyclerView = ViewTools.findFirstOfClass(this, WaRecycleView.class);
            mHeaderView = new TalkHeaderView(getContext());
            recyclerView.setHeaderView(mHeaderView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // super measures the list first; the title bar then gets the full width and is placed
            // at the top-left in onLayout. It was added last, so the FrameLayout draws it above
            // the list.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);

            DisplayUtil.measureExactly(titleView, width, 0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            DisplayUtil.layoutAt(titleView, 0, 0);
        }
    }

    /**
     * With more than two talk cards, the first two are detached and dropped, so five cards leave
     * three; with two or fewer, all stay. The header row is hidden.
     */
    public class TalkHeaderView extends WaTalkListHeaderView {

        private ArrayList<View> talkCards;

        public TalkHeaderView(@NonNull Context context) {
            super(context);

            talkCards = ViewTools.findAllOfClass(this, TalkCardView.class);
            if (talkCards.size() > 2) {
                DisplayUtil.detachFromParent(talkCards.get(0));
                DisplayUtil.detachFromParent(talkCards.get(1));
                // Removing index 0 twice drops the first and second entries, because the list
                // shifts down after each removal.
                talkCards.remove(0);
                talkCards.remove(0);
            }

            HeaderRow headerRow = ViewTools.findFirstOfClass(this, HeaderRow.class);
            headerRow.setVisibility(GONE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Each kept card gets exactly a third of the width, for example 360 px each from 1080
            // px, and keeps the height super measured for it.
            int itemWidth = width / 3;

            for (int i = 0; i < talkCards.size(); i++) {
                View view = talkCards.get(i);
                view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Cards are laid left to right along the top, each one starting where the previous
            // measured width ends: 0, 360 and 720 in the example above.
            int x = 0;
            for (int i = 0; i < talkCards.size(); i++) {
                View view = talkCards.get(i);
                DisplayUtil.layoutAt(view, x, 0);
                x += view.getMeasuredWidth();
            }
        }
    }

    /**
     * The group page that becomes the drawer's main view.
     */
    public class FansGroupView extends FansGroupContainerView {

        private FansGroupContentView content;

        public FansGroupView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void bind(boolean inFansGroup, FansGroupModel fansGroup, FansGroupConfig config) {
            // After the base bind, all children are replaced by a fresh FansGroupContentView built
            // from the same model and config, and its title bar is rewired. The nav icon toggles
            // the drawer, the more icon is hidden, and the settings icon is tinted white and opens
            // member details. The join button and every option row are hidden.
            super.bind(inFansGroup, fansGroup, config);

            content = (FansGroupContentView) new FansGroupContentView(getContext(), fansGroup, inFansGroup).setConfig(config);

            // Drops everything the base bind added, so the new content is the only child.
            removeAllViews();
            addView(content);

            FansGroupView3 fansGroupView3 = ViewTools.findFirstOfClass(this, FansGroupView3.class);

            unnamed.TitleBar titleBar = ViewTools.findFirstOfClass(fansGroupView3, unnamed.TitleBar.class);
            titleBar.navIcon.setImageResource(2131231717);
            titleBar.navIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerView.isOpen()) {
                        drawerView.close();
                    } else {
                        drawerView.open();
                    }
                }
            });

            titleBar.moreIcon.setVisibility(GONE);

            titleBar.settingsIcon.setImageResource(2131231225);
            // mutate() gives this drawable its own state, so the white tint does not reach other
            // drawables loaded from the same resource. setImageDrawable then replaces the image
            // set on the line above.
            final Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(2131231225)).mutate();
            DrawableCompat.setTint(drawable, 0xffffffff);
            titleBar.settingsIcon.setImageDrawable(drawable);

            // Logged-out users see the login page. Otherwise the member detail popup opens for the
            // outer fansGroup, and closing it calls notifyChanged on that model.
            titleBar.settingsIcon.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (!UserManager.getInstance().isLogined()) {
                        UserManager.getInstance().showLoginPage();
                        return;
                    }

                    MemberDetailView memberDetail = new MemberDetailView(getContext(), HomePageView.this.fansGroup);
                    AppContext.getInstance().showPopup(memberDetail, new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onClosed() {
                            super.onClosed();

                            HomePageView.this.fansGroup.notifyChanged();
                        }
                    });
                }
            });

            FansGroupView3.JoinButton button = ViewTools.findFirstOfClass(fansGroupView3, FansGroupView3.JoinButton.class);
            button.setVisibility(GONE);

            ArrayList<View> rows = ViewTools.findAllOfClass(fansGroupView3, GroupOptionItemView.class);
            for (View row : rows) {
                row.setVisibility(GONE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The admin row is hidden on any pass that finds it visible, so it stays hidden even
            // if something shows it again after bind. requestLayout schedules a pass without it,
            // and the visibility check stops this from repeating once the row is GONE.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            FansGroupView3 fansGroupView3 = ViewTools.findFirstOfClass(this, FansGroupView3.class);
            FansGroupView2 fansGroupView2 = ViewTools.findFirstOfClass(fansGroupView3, FansGroupView2.class);

            FansGroupView2.AdminRowView rowView = ViewTools.findFirstOfClass(fansGroupView2, FansGroupView2.AdminRowView.class);

            if (rowView != null && rowView.getVisibility() == VISIBLE) {
                rowView.setVisibility(GONE);
                fansGroupView2.requestLayout();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Moves the title bar's search icon to the left and top values recorded for the more
            // icon, which bind hid.
            super.onLayout(changed, left, top, right, bottom);

            FansGroupView3 fansGroupView3 = ViewTools.findFirstOfClass(this, FansGroupView3.class);
            if (fansGroupView3 != null) {
                unnamed.TitleBar titleBar = ViewTools.findFirstOfClass(fansGroupView3, unnamed.TitleBar.class);
                if (titleBar != null) {
                    DisplayUtil.layoutAt(titleBar.searchIcon, titleBar.moreIcon.getLeft(), titleBar.moreIcon.getTop());
                }
            }
        }
    }

    /**
     * Adds nothing to FansGroupView3; bind creates it as the group page content.
     */
    public class FansGroupContentView extends FansGroupView3 {
        public FansGroupContentView(Context context, FansGroupModel fansGroup, boolean inFansGroup) {
            super(context, fansGroup, inFansGroup);

        }
    }

    /**
     * The constructor detaches the common-task items that match isFilteredCommonTask and also
     * removes them from the content view's common-task list, so the views and the list stay in
     * step.
     */
    public class TaskView extends TaskPageView {

        public TaskView(@NonNull Context context, int totalBeanNumber) {
            super(context, totalBeanNumber);

            ArrayList<View> totalList = ViewTools.findAllOfClass(this, TaskPageView.ItemGroup.ItemView.class);
            for (View itemView : totalList) {
                String text = ViewTools.getTextOf(itemView);


                if (isFilteredCommonTask(text)) {
                    DisplayUtil.detachFromParent(itemView);

                    getContentView().getCommonTaskItems().remove(itemView);

                }
            }
        }

        /**
         * True when the text contains any of the four labels. The constructor and onMeasure both
         * use it, so they filter the same rows.
         */
        private boolean isFilteredCommonTask(String text) {
            return text.contains("加入圈子") || text.contains("点赞") || text.contains("转入") || text.contains("发布");
        }

        /**
         * Freshman items, and the rows the constructor filters (they arrive when the server answers,
         * after the constructor), are removed before super measures, so they take no space. Detached
         * items are no longer found, so later passes do nothing.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ArrayList<View> totalList = ViewTools.findAllOfClass(this, TaskPageView.ItemGroup.ItemView.class);
            for (View itemView : totalList) {
                String text = ViewTools.getTextOf(itemView);

                if (text.contains("圈子头像") || text.contains("圈子背景") || text.contains("个人主页背景") || text.contains("聊点体验官")
                        || isFilteredCommonTask(text)) {
                    DisplayUtil.detachFromParent(itemView);

                    getContentView().getFreshManTaskItems().remove(itemView);
                    getContentView().getCommonTaskItems().remove(itemView);
                }

            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A FansGroupMember screen with a faint 1dp strip at its left edge; menu items whose text
     * contains 聊点, 更新 or 隐私 are detached in the constructor.
     */
    public class MenuView extends FansGroupMember {
        /**
         * The initializer runs after super(context) returns, so the view exists before the
         * constructor body adds it.
         */
        private View background = new View(getContext());

        public MenuView(@NonNull Context context) {
            super(context);

            background.setBackgroundColor(0x1a000000);
            addView(background);

            ArrayList<View> views = ViewTools.findAllOfClass(this, MenuItemView.class);
            for (View v : views) {
                String text = ViewTools.getTextOf(v);
                if (text.contains("聊点")) {
                    DisplayUtil.detachFromParent(v);
                }
                if (text.contains("更新")) {
                    DisplayUtil.detachFromParent(v);
                }
                if (text.contains("隐私")) {
                    DisplayUtil.detachFromParent(v);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The strip is 1dp wide and as tall as the height spec, and it is laid at (0, 0), so
            // it forms a line down the left edge.
            DisplayUtil.measureExactly(background, DisplayUtil.dipToPx(1), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            DisplayUtil.layoutAt(background, 0, 0);
        }
    }

    /**
     * Titled 成员资料, with the founder info and every tag instruction view hidden at construction,
     * and the same 1dp left strip as MenuView.
     */
    public class MemberDetailView extends FansDetailLayout {
        private View background = new View(getContext());

        public MemberDetailView(Context context, FansGroupModel model) {
            super(context, model);

            background.setBackgroundColor(0x1a000000);
            addView(background);

            TitleBar titleBar = ViewTools.findFirstOfClass(this, TitleBar.class);
            titleBar.setTitle("成员资料");

            FounderInfoView founderInfoView = ViewTools.findFirstOfClass(this, FounderInfoView.class);
            founderInfoView.setVisibility(GONE);

            ArrayList<View> tagInstructionViews = ViewTools.findAllOfClass(this, TagInstructionView.class);
            for (View view : tagInstructionViews) {
                view.setVisibility(GONE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The topics layout and the matching menu and switch rows are rechecked on every pass,
            // not just once. A row is hidden only while it is visible, and each change requests
            // another layout so the parent measures again without it; once all are GONE, passes
            // stop requesting layout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int height = MeasureSpec.getSize(heightMeasureSpec);
            DisplayUtil.measureExactly(background, DisplayUtil.dipToPx(1), height);

            FansGroupDetailView detailView = ViewTools.findFirstOfClass(this, FansGroupDetailView.class);
            GroupTopicsLayout topicsLayout = ViewTools.findFirstOfClass(detailView, GroupTopicsLayout.class);
            topicsLayout.setVisibility(GONE);

            ArrayList<View> views = ViewTools.findAllOfClass(detailView, MenuItemView.class);
            for (View v : views) {
                String text = ViewTools.getTextOf(v);
                if ((text.contains("邀请成员") || text.contains("退出")) && v.getVisibility() == VISIBLE) {
                    v.setVisibility(GONE);
                    requestLayout();
                }
            }

            views = ViewTools.findAllOfClass(detailView, SwitchItemView.class);
            for (View v : views) {
                String text = ViewTools.getTextOf(v);
                if ((text.contains("新内容") || text.contains("特别关注")) && v.getVisibility() == VISIBLE) {
                    v.setVisibility(GONE);
                    requestLayout();
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            DisplayUtil.layoutAt(background, 0, 0);
        }
    }
}
