/*
 * Builds a "me" page as a hand-laid-out vertical stack: a profile header, a two-button activity
 * panel, a horizontally scrolling badge row, and tappable menu rows that open the user's posts,
 * likes, comments, collections, a fan group and a recommend-friends page. The constructor adds the
 * children in display order, and onMeasure and onLayout stack them in that same order. After any
 * child that is a DividedItem and returns true from hasDivider, they insert an 8dp gap. Several
 * pieces of state are shared across the file. badgeContainer is created here but hosted inside the
 * badge MenuItemView, and loadBadges fills it. totalBean is written by the balance callback and
 * read when the task and lottery pages are opened. Listeners registered with UserManager for
 * avatar, nickname and login changes re-run loadAvatar, update the name label, or reload the
 * header and badges.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChatbeanProduct;
import cn.fenbedex.talkmoment.card_feature.task.TaskPageView;
import cn.fenbedex.talkmoment.home.ReleasableRegistry;
import cn.fenbedex.talkmoment.home.user.KolInviteView;
import cn.fenbedex.talkmoment.home.user.MyCollectionsView;
import cn.fenbedex.talkmoment.home.user.MyCommentsView;
import cn.fenbedex.talkmoment.home.user.MyLikesView;
import cn.fenbedex.talkmoment.home.user.MyPostsView;
import cn.fenbedex.talkmoment.home.user.WaBadgeCardView;
import cn.fenbedex.talkmoment.home.user.achievement.AchievementView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.RecommendFriendsView;
import cn.fenbedex.talkmoment.home.user.profile.ProfileView;
import cn.fenbedex.talkmoment.topic.rank.IconLabelView;
import cn.fenbedex.talkmoment.widget.AvatarImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with ReleasableRegistry at the end of the constructor, so release can drop the
 * header avatar image when the registry calls it.
 */
public class UserCenterView extends ViewGroup implements Releasable {
    protected ProfileHeaderView header;
    private ActivityCenterView activityCenter;
    private MenuItemView myPostsItem;
    private MenuItemView likedItem;
    private MenuItemView commentedItem;
    private MenuItemView favoritesItem;
    private MenuItemView serviceItem;
    /**
     * 80dp. It is the header's content height (the header measures as this plus twice
     * horizontalPadding) and also the size handed to the avatar's rounded-mask transformation.
     */
    private int headerHeight;
    private int sectionHeight;
    private LinearLayout badgeContainer;
    private ArrayList<JSONObject> badges;
    /**
     * 16dp. Used as the header's inset, the left inset and right arrow margin of menu rows, the
     * divider's left indent and the left margin of every badge icon.
     */
    private int horizontalPadding;
    private int statusBarHeight;
    private NoOpTouchListener touchListener;
    private int itemHeight;
    private int iconSize;
    private int smallPadding;
    /**
     * 8dp gap added below any DividedItem child whose hasDivider returns true, in both onMeasure
     * and onLayout.
     */
    private int dividerHeight;
    /**
     * Stays -1 until the first onBalance callback. The task and lottery pages receive whatever
     * value it holds when they are opened, so they get -1 if the balance has not arrived yet.
     */
    private int totalBean=-1;

    public UserCenterView(Context context) {
        super(context);

        setBackgroundColor(DisplayUtil.getColorRes(R.color.grey0));
        headerHeight = DisplayUtil.dpToPx(80);
        sectionHeight = DisplayUtil.dpToPx(124);
        horizontalPadding = DisplayUtil.dpToPx(16);
        statusBarHeight = DisplayUtil.getStatusBarHeight();
        itemHeight = DisplayUtil.dpToPx(48);
        iconSize = DisplayUtil.dpToPx(24);
        smallPadding = DisplayUtil.dpToPx(6);
        dividerHeight = DisplayUtil.dpToPx(8);
        header = new ProfileHeaderView(context);
        addView(header);
        activityCenter =  new ActivityCenterView(context);
        // Keeps the panel from adding the 8dp gap below itself in the parent's stacking.
        activityCenter.showDivider = false;
        addView(activityCenter);
        // Must exist before the badge MenuItemView below is constructed, because that constructor
        // adds this container into its own HorizontalScrollView.
        badgeContainer = new LinearLayout(context);
        // The badge row is not kept in a field. Its title makes the MenuItemView constructor embed
        // badgeContainer, and it grows to 114dp tall.
        addView(new MenuItemView(context, R.drawable.wa_badge_ka, "徽章"));
        MenuItemView menuItemView;
        // The chained assignment keeps a field reference to the row while the local menuItemView
        // is reused for the next row.
        menuItemView = myPostsItem = new MenuItemView(context, R.drawable.my_post, "我投稿的");
        menuItemView.showArrow();
        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every menu handler applies the same three guards in this order. A rapid repeat
                // click is dropped, then a blocked context is dropped, then a signed-out user gets
                // the login page instead of the target page.
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                MyPostsView page = new MyPostsView(getContext());
                AppContext.getInstance().showPage(page, new PopupManager.PopupAdapterCallback());
            }
        });
        addView(menuItemView);
        menuItemView = likedItem = new MenuItemView(context, R.drawable.profile0_thumb, "我赞过的");
        menuItemView.showArrow();
        menuItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                EventTracker.getInstance().onEvent(UserCenterView.this.getContext(), "user_mylike_goto");
                MyLikesView page = new MyLikesView(getContext());
                AppContext.getInstance().showPage(page, new PopupManager.PopupAdapterCallback());
            }
        });
        addView(menuItemView);
        menuItemView = commentedItem = new MenuItemView(context, R.drawable.profile0_comment, "我评论的");
        menuItemView.showArrow();
        // This row uses ThrottledClickListener and also the isFastClick check inside, so both
        // throttles apply.
        menuItemView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                MyCommentsView page = new MyCommentsView(context);
                // Unlike the neighbouring rows, this page is shown with a null popup callback
                // rather than a PopupAdapterCallback.
                AppContext.getInstance().showPage((View) page, (PopupManager.PopupCallback) null);
            }
        });
        addView(menuItemView);
        menuItemView = favoritesItem = new MenuItemView(context, R.drawable.profile0_collect, "我收藏的");
        menuItemView.showArrow();
        // The only row built here with showDivider set. Its hasDivider shows its bottom line, and
        // the parent adds the 8dp gap after it, separating the first four rows from the rest.
        menuItemView.showDivider = true;
        menuItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                UserManager.getInstance().getUserId();
                MyCollectionsView page = new MyCollectionsView(getContext());
                AppContext.getInstance().showPage(page, new PopupManager.PopupAdapterCallback());
                EventTracker.getInstance().onEvent(UserCenterView.this.getContext(), "user_mycollect_goto");
            }
        });
        addView(menuItemView);


        menuItemView = serviceItem = new MenuItemView(context, R.drawable.profile0_assistant, "客服小姐姐");
        menuItemView.showArrow();
        menuItemView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                EventTracker.getInstance().onEvent(UserCenterView.this.getContext(), "set_feedback");

                // The status bar is switched to dark before entering the fan group identified by
                // the fixed name string.
                AppContext.getInstance().getMainActivity().setIphoneStatusBarDark(true);
                FansGroupManager.getInstance().enterGroupByName(context, "be7a79f45b997cf612fd0ab73c85a5b7");
            }
        });
        addView(menuItemView);

        menuItemView = new MenuItemView(context, R.drawable.avatar, "安利好友");
        menuItemView.showArrow();
        menuItemView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (JsonUtils.isFastClick()) {
                    return;
                }
                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                RecommendFriendsView page = new RecommendFriendsView(getContext());
                // The page is given the uid from AppUser, and its title matches the row's label.
                page.setUid(AppUser.getUid());
                page.setTitle("安利好友");
                AppContext.getInstance().showPage(page);
            }
        });
        addView(menuItemView);



        // Must be created before loadBadges, whose callback appends to it.
        badges = new ArrayList<JSONObject>();
        loadBadges();
        touchListener = new NoOpTouchListener();
        loadUserInfo();
        updateStatusBarPadding();

        // The changed path is ignored. Passing "" makes loadAvatar fall back to UserManager's
        // display avatar.
        UserManager.getInstance().addAvatarListener(new UserListeners.AvatarListener() {
            @Override
            public void onChanged(String path) {
                loadAvatar("");
            }
        });

        // A signed-out user sees the "tap to log in" prompt in place of a nickname.
        if (!UserManager.getInstance().isLogined()) {
            header.nameView.setText("点击登录");
        }

        UserManager.getInstance().addNameListener(new UserListeners.NameListener() {
            @Override
            public void onChanged(String nickname) {
                // The update is posted to the view's message queue. Login is checked when it runs,
                // so a nickname change that arrives after sign-out is not shown.
                post(new DelayedTask() {
                    @Override
                    public void execute() {
                        if (UserManager.getInstance().isLogined()) {
                            header.nameView.setText(nickname);
                        }
                    }
                });
            }
        });

        // A sign-in reloads the header; a sign-out (UserManager.logout) shows the signed-out
        // header. Either way the badge row is loaded again for the current user.
        UserManager.getInstance().addLoginListener(new UserListeners.LoginListener() {
            @Override
            public void onChanged(Integer err_no) {
                if (!UserManager.getInstance().isLogined()) {
                    header.nameView.setText("点击登录");
                    header.setEnabled(true);
                    header.refreshLoginState();
                }
                loadUserInfo();
                // loadBadges only appends, so both the list and the icon row are emptied first.
                // Without this, every login change would duplicate the badges.
                badges.clear();
                badgeContainer.removeAllViews();
                loadBadges();
            }
        });

        // Lets the registry call release for this context.
        ReleasableRegistry.getInstance().register(context, this);
    }

    /**
     * Fetches the current user's badges and appends one 34dp icon per badge to badgeContainer and
     * to badges. The user id is captured once and reused for the invite-progress request. Badge
     * ids 1, 4, 5 and 7 get a coloured icon when "granted" is true and a black one otherwise. For
     * example, {"id":4,"granted":false} shows wa_badge_version_black.
     */
    public void loadBadges() {
        final int userId=UserManager.getInstance().getUserId();
        BadgeService.getInstance().fetchBadges(userId, new DataCallback<ArrayList<JSONObject>>() {
            @Override
             public void onResult(Exception exception, ArrayList<JSONObject> badObjects) {
                for(int i=0;i<badObjects.size();i++){
                    final JSONObject object=badObjects.get(i);
                    badges.add(object);
                    // optInt yields 0 when "id" is absent. Ids other than 1, 4, 5 and 7 match no
                    // branch, so the ImageView is still added and clickable but has no image.
                    final int k=object.optInt("id");
                    ImageView img=new ImageView(getContext());
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if(k==1){
                        if(object.optBoolean("granted")){
                            img.setImageResource(R.drawable.wa_badge_ka);
                        }else{
                            img.setImageResource(R.drawable.wa_badge_ka_black);
                        }
                    }
                    else if(k==4){
                        if(object.optBoolean("granted")){
                            img.setImageResource(R.drawable.wa_badge_version);
                        }else{
                            img.setImageResource(R.drawable.wa_badge_version_black);
                        }
                    }
                    else if(k==5){
                        if(object.optBoolean("granted")){
                            img.setImageResource(R.drawable.wa_badge_khl);
                        }else{
                            img.setImageResource(R.drawable.wa_badge_khl_black);
                        }
                    }
                    else if(k==7){
                        if(object.optBoolean("granted")){
                            img.setImageResource(R.drawable.wa_badge_js);
                        }else{
                            img.setImageResource(R.drawable.wa_badge_js_black);
                        }
                    }
                    // The click handler reads the badge JSON back from the tag rather than
                    // capturing the loop variable.
                    img.setTag(object);
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (JsonUtils.isFastClick()) return;

                           final  JSONObject jsonObject=(JSONObject) img.getTag();
                            // An ungranted badge 5 opens a dialog with its unlock progress
                            if(!jsonObject.optBoolean("granted")&& jsonObject.optInt("id")==5){
                                // Fetches the progress first and builds the dialog only in the
                                // callback. The dialog is not cancelable, so the invite click
                                // inside KolInviteView is the shown way to dismiss it.
                                BadgeService.getInstance().fetchInviteProgress(userId, new DataCallback<Integer>() {
                                    @Override
                                    public void onResult(Exception exception, final Integer percent) {
                                        final ConfirmDialog dialog = new ConfirmDialog(getContext());
                                        dialog.setCancelable(false);
                                        final KolInviteView view = new KolInviteView(getContext(),jsonObject);
                                        view.setClickListener(new KolInviteView.InviteClickListener() {
                                            @Override
                                            public void onInviteClick() {
                                               dialog.dismiss();
                                            }
                                        });
                                        view.setProgress(percent);
                                        dialog.setContentView(view);
                                        AppContext.getInstance().showDialog((View) dialog, (DialogManager.DialogCallback) null);
                                        }
                                });

                            }
                            else{
                                // A granted badge logs an event with its name and then opens its
                                // card page, whose callback intercepts back.
                                if (jsonObject.optBoolean("granted")) {
                                    try {
                                        // getString throws when "name" is missing. The exception
                                        // is printed and the card page still opens.
                                        EventTracker.getInstance().onEvent(getContext(), "user_badge_btn",jsonObject.getString("name"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                WaBadgeCardView view=new WaBadgeCardView(getContext(),jsonObject);
                                AppContext.getInstance().showPage(view, new PopupManager.PopupAdapterCallback(){
                                    @Override
                                    public boolean interceptsBack(){
                                        return true;
                                    }
                                });
                            }else {
                            // A locked badge (other than the badge-5 case) toasts its description
                            // followed by the "obtainable" suffix. A missing "descr" makes
                            // optString return "", so only the suffix shows.
                            String message=jsonObject.optString("descr")+"可获得";
                                AppContext.getInstance().showToast(message);
                            }
                            }
                        }
                    });

                    // Each icon is 34dp square with a 16dp left margin, so every badge takes 50dp
                    // of width. Rows wider than the screen scroll inside the HorizontalScrollView.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DisplayUtil.dpToPx(34), DisplayUtil.dpToPx(34));
                    params.setMargins(horizontalPadding,0,0,0);
                    img.setLayoutParams(params);
                    badgeContainer.addView(img);
                }

            }
        });
    }

    /**
     * First shows cached data: the avatar via loadAvatar("") and, when signed in, the stored
     * nickname. Then, if signed in, it refreshes name, avatar, level and the profile click from
     * the server and requests the chatbean balance separately. When signed out it only makes the
     * header open the login page. It is also called again when the task or lottery page is
     * dismissed and on every login change.
     */
    public void loadUserInfo() {
        loadAvatar("");
        if(UserManager.getInstance().isLogined()){
            header.nameView.setText(UserManager.getInstance().getNickname());
        }

        if (UserManager.getInstance().isLogined()) {
            // The request is keyed by the current user id.
            HttpHelper.get("https://api.chatbot.example/user/app/get/user/by/uid?uid=" + UserManager.getInstance().getUserId(), new HttpHelper.ResultCallback() {
                @Override
                public void onResult(Exception error, String response) {
                    // On a network error or empty response the header keeps the cached values
                    // shown above.
                    if (error != null || response == null) {
                        return;
                    }

                    try {
                        JSONObject result = new JSONObject(response);
                        // A missing err_no defaults to -1, so it is treated as failure just like a
                        // non-zero code.
                        if (result.optInt("err_no", -1) != 0) {
                            return;
                        }
                        // getJSONObject and getString throw on missing keys. The catch then skips
                        // every later step in this block, including level, the click listener and
                        // refreshLoginState.
                        JSONObject userInfo = result.getJSONObject("result");
                        String nickName = userInfo.getString("name");
                        header.nameView.setText(nickName);

                        String avatar = userInfo.getString("avatar");
                        loadAvatar(avatar);

                        // A missing level defaults to 1, which selects the drawable named
                        // "level1".
                        int level=userInfo.optInt("level",1);
                        header.setLevelWidth(level);
                        // The header opens the user's profile only once a successful response has
                        // been parsed. Before that, a signed-in header has no click listener from
                        // this method.
                        header.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                if (JsonUtils.isFastClick()) {
                                    return;
                                }
                                if (JsonUtils.isBlocked(getContext())) {
                                    return;
                                }
                                ProfileView profileView=new ProfileView(getContext(),AppUser.getUid());
                                AppContext.getInstance().showPage(profileView);
                            }
                        });
                        // Re-applies the signed-in visibilities after the data is filled in.
                        header.refreshLoginState();
                    } catch (JSONException e) {
                    }
                }
            });
        } else {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserManager.getInstance().showLoginPage();
                }
            });

        }
        if(UserManager.getInstance().isLogined()) {
            // Only onBalance is acted on. The product list and status callbacks are left empty.
            ChargeService.getInstance()
                    .requestBalance(new ChargeService.BalanceListener() {
                        @Override
                        public void onProducts(ArrayList<ChatbeanProduct> products) {

                        }

                        @Override
                        public void onBalance(int balance) {
                            // Stored so the task and lottery pages receive the latest balance.
                            totalBean=balance;
                            header.setChatbean(balance);

                        }

                        @Override
                        public void onStatusChanged(int status) {
                        }
                    });
        }


    }

    /**
     * Returns -1 until the first balance callback has run.
     */
    public int getTotalBean() {
        return totalBean;
    }

    /**
     * An empty string is the signal to use UserManager's display avatar. The call returns early
     * when the context is destroyed, before any Glide request is made. When signed out, the
     * argument is ignored and the default signed-out drawable is loaded instead.
     */
    private void loadAvatar(String avatar) {
        if ("".equals(avatar)) {
            avatar = UserManager.getInstance().getAvatarForDisplay();
        }

        if (JsonUtils.isContextDestroyed(getContext())) {
            return;
        }
        // Built from the application instance and headerHeight. The same transformation is used
        // for both the signed-in and signed-out loads.
        PlaceholderTransformation wrappedAvatarTransformation = WeakTransformationWrapper.wrap(new RoundedMaskTransformation(WaApplication.instance, headerHeight));
        if (UserManager.getInstance().isLogined()) {
            Glide
                    .with(UserCenterView.this.getContext())
                    .load(avatar)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new BitmapTransformation[]{wrappedAvatarTransformation})
                    .into(UserCenterView.this.header.avatarView);
        } else {
            Glide
                    .with(UserCenterView.this.getContext())
                    .load(Integer.valueOf(R.drawable.unlogin_default_header))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new BitmapTransformation[]{wrappedAvatarTransformation})
                    .into(UserCenterView.this.header.avatarView);
        }


    }

    /**
     * Sets statusBarHeight to 0 on devices where status-bar support is not reported, then requests
     * a new layout.
     */
    public void updateStatusBarPadding() {
        if (DeviceUtils.isStatusBarSupported()) {
            statusBarHeight = DisplayUtil.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each child is measured at the full width, and their heights are summed, adding dividerHeight
     * after each DividedItem that reports a divider. The result is the larger of that sum and the
     * offered height, so the view is at least as tall as its content. With the rows built here the
     * content comes to 112 (header) + 96 (panel) + 114 (badges) + 6 × 50 (rows) + 8 (gap after
     * favourites) = 630dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int n = MeasureSpec.getSize(heightMeasureSpec);
        int childHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            DisplayUtil.measureExactly(child, width, 0);
            childHeight += child.getMeasuredHeight();
            // MenuItemView.hasDivider also sets its divider line's visibility, so this call shows
            // or hides that line during measuring.
            if ((child instanceof DividedItem) && ((DividedItem) child).hasDivider()) {
                childHeight += dividerHeight;
            }
        }

        setMeasuredDimension(width, Math.max(n, childHeight));
    }

    /**
     * Stacks the children top to bottom, each centred horizontally. It must add the same divider
     * gap as onMeasure, or the children would drift from their measured total.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            DisplayUtil.layoutAt(view, (getMeasuredWidth() - view.getMeasuredWidth()) / 2, y);

            y += view.getMeasuredHeight();
            if ((view instanceof DividedItem) && ((DividedItem) view).hasDivider()) {
                y += dividerHeight;
            }

        }
    }

    @Override
    public void release() {
        // Guards against a release call when no header was ever created.
        if (header == null) {
            return;
        }

        // Clears any GIF state held by the avatar view, then drops its drawable.
        GifImageUtils.clearImage(header.avatarView);
        header.avatarView.setImageDrawable(null);
    }


    /**
     * A popup callback whose onTouch returns false for every touch.
     */
    public class NoOpTouchListener extends PopupManager.PopupAdapterCallback {
        @Override
        public boolean onTouch(boolean up, MotionEvent event, View touchTarget) {
            return false;
        }
    }


    /**
     * Lets the outer stack ask a child whether an 8dp gap should follow it.
     */
    interface DividedItem {
        boolean hasDivider();
    }

    /**
     * White header with the 76dp avatar on the left and a text column to its right. The column is
     * name, balance pill and hint when signed in, or the name alone when signed out. A level icon
     * sits after the name in both cases.
     */
    public class ProfileHeaderView extends ViewGroup implements DividedItem {
        public ImageView badgeIcon;
        private AvatarImageView avatarView;
        private TextView profileHintView;
        private TextView nameView;
        private IconLabelView chatbeanButton;
        private final ImageView levelView;

        public ProfileHeaderView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            nameView = new TextView(context);
            nameView.setTextColor(0xFF424242);
            nameView.setTextSize(18);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setSingleLine();
            nameView.setText(UserManager.getInstance().getNickname());
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(nameView);
            levelView=new ImageView(context);
            addView(levelView);

            // The balance pill. Its label is empty until setChatbean receives a balance.
            chatbeanButton=new IconLabelView(context,2131231851,"");
            chatbeanButton.setIconLeftPadding(DisplayUtil.dpToPx(6));
            chatbeanButton.setDimensions(DisplayUtil.dpToPx(75), DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(4));
            int radius = DisplayUtil.dpToPx(11);
            // Eight values are x and y radii for the four corners, all 11dp, which gives a fully
            // rounded pill background.
            float[] radii = {radius,radius,radius,radius,radius,radius,radius,radius};
            RoundRectShape rr = new RoundRectShape(radii, null, null);

            ShapeDrawable bi = new ShapeDrawable(rr);

            bi.getPaint().setColor(0xFFF5F5F5);
            bi.getPaint().setAntiAlias(true);
            bi.getPaint().setStyle(Paint.Style.FILL);
            chatbeanButton.setBackground(bi);

            addView(chatbeanButton);


            profileHintView = new TextView(context);
            profileHintView.setText("查看我的个人主页");
            profileHintView.setTextSize(14);
            profileHintView.setTextColor(0xFF808080);
            profileHintView.setIncludeFontPadding(false);
            addView(profileHintView);

            badgeIcon = new ImageView(context);
            addView(badgeIcon);

            avatarView = new AvatarImageView(context);
            addView(avatarView);

            // Sets the icon and visibilities before the first layout, since onLayout branches on
            // the hint's visibility.
            refreshLoginState();
        }



        /**
         * Shows the balance as plain decimal text, for example 120 becomes "120".
         */
        public void setChatbean(final int balance) {
            chatbeanButton.setText(""+balance);
        }



        @Override
        public boolean hasDivider(){
            return false;
        }

        /**
         * Children get fixed or natural sizes. The header's own height is headerHeight + 2 ×
         * horizontalPadding, which is 80 + 32 = 112dp.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            DisplayUtil.measureExactly(badgeIcon, DisplayUtil.dpToPx(18), DisplayUtil.dpToPx(18));
            DisplayUtil.measureExactly(avatarView, DisplayUtil.dpToPx(76), DisplayUtil.dpToPx(76));
            // The name is capped at 180dp. Together with single-line and END ellipsizing, a long
            // nickname is cut with an ellipsis. A spec of 0 is UNSPECIFIED, so the height is the
            // name's natural height.
            nameView.measure(MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(180), MeasureSpec.AT_MOST), 0);
            profileHintView.measure(0, 0);
            levelView.measure(0,0);
            DisplayUtil.measureExactly(chatbeanButton,0,0);

            setMeasuredDimension(measuredWidth, headerHeight + horizontalPadding * 2);

        }


        /**
         * The avatar sits at (16dp, 16dp), and the text column starts at 16 + 76 + 20 = 112dp.
         * Which branch runs depends on the hint's visibility, set by refreshLoginState.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = horizontalPadding;
            int y = horizontalPadding;
            DisplayUtil.layoutAt(avatarView, x, y);

            x += avatarView.getMeasuredWidth() + DisplayUtil.dpToPx(20);
            if (profileHintView.getVisibility() == View.VISIBLE) {
                // Centres the name, balance and hint block vertically, with 12dp reserved for the
                // gaps between them. The gaps actually applied below are 2dp and 8dp.
                y = (getMeasuredHeight() - nameView.getMeasuredHeight() - profileHintView.getMeasuredHeight()-chatbeanButton.getMeasuredHeight()-DisplayUtil.dpToPx(12))/2;
                DisplayUtil.layoutAt(nameView, x, y);
                y+=nameView.getMeasuredHeight()+DisplayUtil.dpToPx(2);
                DisplayUtil.layoutAt(chatbeanButton,x,y);
                y+=chatbeanButton.getMeasuredHeight()+DisplayUtil.dpToPx(8);
                DisplayUtil.layoutAt(profileHintView, x, y);

                x += profileHintView.getMeasuredWidth() + DisplayUtil.dpToPx(4);
                // The arrow icon sits 4dp right of the hint text, centred on it vertically.
                DisplayUtil.alignVerticalCenter(badgeIcon, profileHintView, x);

            } else {
                // Signed out, the name is centred within the 80dp content band, offset by the 16dp
                // top padding. The icon follows it, centred on the full header height.
                y = horizontalPadding + (headerHeight - nameView.getMeasuredHeight()) / 2;
                DisplayUtil.layoutAt(nameView, x, y);
                x = nameView.getRight();
                y = (getMeasuredHeight() - badgeIcon.getMeasuredHeight()) / 2;
                DisplayUtil.layoutAt(badgeIcon, x, y);
            }
            // The level icon is placed 4dp after the name in both branches.
            x=nameView.getRight()+DisplayUtil.dpToPx(4);
            DisplayUtil.alignVerticalCenter(levelView,nameView,x);

        }
        /**
         * Looks up a drawable by the name "level" followed by the number, so level 3 resolves
         * "level3". getIdentifier returns 0 when no drawable has that name.
         */
        public void setLevelWidth(int level){
            Context mContext=getContext();
            ApplicationInfo appInfo = mContext.getApplicationInfo();

            int resID = getResources().getIdentifier("level"+level , "drawable", appInfo.packageName);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),resID);

            header.levelView.setImageBitmap(bitmap);

        }

        /**
         * Signed in, it shows the arrow, hint and balance pill. Signed out, it shows a different
         * icon, hides the hint and pill, and clears the level image.
         */
        public void refreshLoginState() {
            if (UserManager.getInstance().isLogined()) {
                badgeIcon.setImageResource(R.drawable.wa_arrow_middle);
                profileHintView.setVisibility(View.VISIBLE);
                chatbeanButton.setVisibility(View.VISIBLE);
            } else {
                badgeIcon.setImageResource(R.drawable.right);
                profileHintView.setVisibility(View.GONE);
                // The signed-out layout does not place the balance and level; they are hidden.
                chatbeanButton.setVisibility(View.GONE);
                levelView.setImageDrawable(null);
            }
        }
    }

    /**
     * A 96dp white panel with a 340dp background image centred horizontally. A task shortcut is
     * centred in the left half, a lottery shortcut in the right half, and a 1 × 20dp separator
     * sits in the middle.
     */
    public class ActivityCenterView extends FrameLayout implements DividedItem {
        private View backgroundView;
        private ShortcutView taskButton;
        private ShortcutView lotteryButton;
        private View separatorView;
        private int contentWidth = DisplayUtil.dpToPx(340);
        private int panelHeight = DisplayUtil.dpToPx(96);
        public boolean showDivider;

        public ActivityCenterView(@NonNull Context context) {
            super(context);

            backgroundView = new View(context);
            backgroundView.setBackgroundResource(R.drawable.task_bg);
            addView(backgroundView);

            taskButton = new ShortcutView(context);
            taskButton.setIcon(R.drawable.calendar_icon);
            taskButton.setText("任务中心");
            taskButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (JsonUtils.isFastClick()) {
                        return;
                    }
                    if (JsonUtils.isBlocked(getContext())) {
                        return;
                    }
                    if (!UserManager.getInstance().isLogined()) {
                        UserManager.getInstance().showLoginPage();
                        return;
                    }
                   // The task page receives totalBean, which is -1 if no balance has arrived.
                   // Closing the page reloads the header and balance.
                   TaskPageView taskPanel = new TaskPageView(getContext(),totalBean);
                    AppContext.getInstance().showPage(taskPanel, new PopupManager.PopupAdapterCallback() {

                        @Override
                        public void onDismiss() {
                            loadUserInfo();
                        }
                    });
                }
            });
            addView(taskButton);

            lotteryButton = new ShortcutView(context);
            lotteryButton.setIcon(2131231419);
            lotteryButton.setText("抽奖中心");
            lotteryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (JsonUtils.isFastClick()) {
                        return;
                    }
                    if (JsonUtils.isBlocked(getContext())) {
                        return;
                    }
                    if (!UserManager.getInstance().isLogined()) {
                        UserManager.getInstance().showLoginPage();
                        return;
                    }

                    LotteryView lotteryView=new LotteryView(getContext(),totalBean);
                    AppContext.getInstance().showPage(lotteryView, new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onShow(){
                            // The status bar turns black while the lottery page is shown. On
                            // dismiss it is set back to white and the user info is reloaded.
                            DeviceUtils.setStatusBarColor(AppContext.mainActivity, 0xFF000000);
                        }

                        @Override
                        public void onDismiss() {
                            DeviceUtils.setStatusBarColor(AppContext.mainActivity, 0xFFFFFFFF);
                            loadUserInfo();
                        }
                    });
                }
            });
            addView(lotteryButton);

            separatorView = new View(context);
            separatorView.setBackgroundColor(0xFFE5E5E5);
            addView(separatorView);

            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean hasDivider() {
            return showDivider;
        }

        /**
         * The panel height is fixed at 96dp whatever height is offered. The width follows the
         * parent.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            int measuredHeight=panelHeight;

            DisplayUtil.measureExactly(backgroundView, contentWidth, panelHeight);

            DisplayUtil.measureExactly(taskButton, 0, 0);
            DisplayUtil.measureExactly(lotteryButton, 0, 0);
            DisplayUtil.measureExactly(separatorView, DisplayUtil.dpToPx(1), DisplayUtil.dpToPx(20));

            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // On a 360dp-wide panel, the background starts at (360 − 340) / 2 = 10dp.
            int left_1 = (getMeasuredWidth() - contentWidth) / 2;
            DisplayUtil.layoutAt(backgroundView, left_1, 0);

            // The task button is centred in the left half. On 360dp that is (180 − 66) / 2 = 57dp,
            // with top (96 − 60) / 2 = 18dp.
            left_1 = (getMeasuredWidth() / 2 - taskButton.getMeasuredWidth()) / 2;

            int top_1=(panelHeight-taskButton.getMeasuredHeight())/2;
            DisplayUtil.layoutAt(taskButton, left_1, top_1);

            // The lottery button is centred in the right half at the same top. On 360dp that is
            // 180 + 57 = 237dp.
            left_1 = getMeasuredWidth() / 2 + (getMeasuredWidth() / 2 - lotteryButton.getMeasuredWidth()) / 2;
            DisplayUtil.layoutAt(lotteryButton, left_1, top_1);

            left_1 = (getMeasuredWidth() - separatorView.getMeasuredWidth()) / 2;
            // The separator is centred both ways. On 360dp its top is (96 − 20) / 2 = 38dp.
            top_1=(panelHeight-separatorView.getMeasuredHeight())/2;
            DisplayUtil.layoutAt(separatorView, left_1, top_1);
        }
    }

    /**
     * A fixed 66 × 60dp tile: a 42dp icon centred at the top and an 18dp-tall label spanning the
     * full width directly below it.
     */
    public class ShortcutView extends FrameLayout {
        private View iconView;
        private TextView labelView;

        public ShortcutView(@NonNull Context context) {
            super(context);
            iconView = new View(context);
            addView(iconView);

            labelView = new TextView(context);
            labelView.setTextSize(14);
            labelView.setTextColor(0xFF424242);
            labelView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            addView(labelView);
        }

        public void setIcon(int icon) {
            // Set as a background so the drawable is stretched to the 42dp square.
            iconView.setBackgroundResource(icon);
        }

        public void setText(String text) {
            labelView.setText(text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = DisplayUtil.dpToPx(66);
            int measuredHeight = DisplayUtil.dpToPx(60);
            DisplayUtil.measureExactly(iconView, DisplayUtil.dpToPx(42), DisplayUtil.dpToPx(42));
            DisplayUtil.measureExactly(labelView, measuredWidth, DisplayUtil.dpToPx(18));

            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int left_1;
            int top_1;
            top_1 = 0;
            left_1 = (getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
            DisplayUtil.layoutAt(iconView, left_1, top_1);
            top_1 += iconView.getMeasuredHeight();
            left_1 = 0;
            DisplayUtil.layoutAt(labelView, left_1, top_1);
        }
    }

    /**
     * A 50dp white row with an icon, title, optional description, optional arrow and a bottom
     * divider line. Its title picks extras. The badge title embeds badgeContainer in a
     * HorizontalScrollView and grows to 114dp. The achievement title embeds an AchievementView and
     * grows to 123dp. Certain titles get an orange tag, but only when signed in at construction
     * time.
     */
    public class MenuItemView extends ViewGroup implements DividedItem {
        private ImageView iconView;
        private TextView titleView;
        private ImageView arrowView;

        private TextView descView;
        private View dividerView;
        public boolean showDivider;
        private int rowHeight;
        private int badgeRowHeight;
        private HorizontalScrollView badgeScroll;
        private TextView tagView;
        private int achievementRowHeight;
        private AchievementView achievementView;

        public MenuItemView(Context context, int iconRes, String text) {
            super(context);

            setBackgroundColor(Color.WHITE);

            rowHeight = DisplayUtil.dpToPx(50);
            badgeRowHeight = DisplayUtil.dpToPx(114);
            achievementRowHeight=DisplayUtil.dpToPx(123);
            iconView = new ImageView(context);
            iconView.setImageResource(iconRes);
            addView(iconView);

            titleView = new TextView(context);
            titleView.setText(text);
            titleView.setTextColor(0xFF424242);
            titleView.setTextSize(16);
            addView(titleView);

            descView = new TextView(context);
            descView.setTextColor(0xFF808080);
            descView.setTextSize(16);
            addView(descView);

            arrowView = new ImageView(context);
            arrowView.setImageResource(R.drawable.wa_arrow_middle);
            // The arrow is hidden until showArrow is called.
            arrowView.setVisibility(View.GONE);
            addView(arrowView);

            dividerView = new View(context);
            dividerView.setBackgroundColor(0xFFEFF1F4);
            addView(dividerView);
            // badgeContainer can have only one parent, so only one row with this title can be
            // constructed per UserCenterView.
            if(text.equals("徽章")){
                badgeScroll=new HorizontalScrollView(context);
                addView(badgeScroll);
                badgeScroll.addView(badgeContainer);
            }
            else if(text.equals("我的成就")) {
                achievementView=new AchievementView(context);
                achievementView.setTextColor(0xFFA6A6A6);
                addView(achievementView);
            }
            else if((text.contains("玩转聊豆")||text.contains("幸运大抽奖")||text.contains("UP升级")||text.contains("任务赚取"))&& UserManager.getInstance().isLogined()){
                tagView=new TextView(context);
                tagView.setTextSize(14);
                tagView.setTextColor(0xFFFF6627);
                int left=DisplayUtil.dpToPx(8);
                int top=DisplayUtil.dpToPx(2);
                tagView.setPadding(left,top,left,top);
                tagView.setBackgroundResource(R.drawable.gride_circle_bg);
                tagView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                addView(tagView);
                // The first matching substring picks the tag text. For example, a title containing
                // "幸运大抽奖" gets "抽话费".
                if(text.contains("玩转聊豆")){
                    tagView.setText("抽奖");
                }
                else if(text.contains("幸运大抽奖")){
                    tagView.setText("抽话费");
                }
                else if(text.contains("UP升级")){
                    tagView.setText("攻略");
                }
                else {
                    tagView.setText("签到");
                }

            }
        }

        public void showArrow() {
            arrowView.setVisibility(View.VISIBLE);
        }

        /**
         * Makes the description visible and sets its text. It is laid out just after the title,
         * separated by half the horizontal padding.
         */
        public void setDesc(String desc) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Rows default to 50dp. The badge and achievement variants replace this with their
            // taller heights.
            int measuredHeight = rowHeight;
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            iconView.measure(0, 0);
            arrowView.measure(0, 0);
            titleView.measure(0, 0);
            descView.measure(0, 0);

            if (badgeScroll != null) {
                // The badge strip spans the full width at 53dp tall.
                DisplayUtil.measureExactly(badgeScroll, measuredWidth, DisplayUtil.dpToPx(53));
                measuredHeight = badgeRowHeight;
            }
            else if(achievementView!=null){
                // The achievement view is 78dp narrower than the row.
                DisplayUtil.measureExactly(achievementView,measuredWidth-DisplayUtil.dpToPx(78),0);
                measuredHeight=achievementRowHeight;
            }
            if(tagView!=null) {
                tagView.measure(0, 0);
            }

            // The divider is a 0.5dp line that stops horizontalPadding short of the full width,
            // matching its left indent in onLayout.
            DisplayUtil.measureExactly(dividerView, measuredWidth - horizontalPadding, DisplayUtil.floatDpToPx(.5f));
            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x;
            int y;
            x = horizontalPadding;
            // Icon, title, description and arrow are centred within the top 50dp band even in
            // taller rows, so the extra content sits below them.
            y = (rowHeight - iconView.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(iconView, x, y);
            // Titles start at a fixed 50dp, so they line up across rows regardless of icon width.
            x = DisplayUtil.dpToPx(50);
            y = (rowHeight - titleView.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(titleView, x, y);
            x += titleView.getMeasuredWidth() + horizontalPadding / 2;
            y = (rowHeight - descView.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(descView, x, y);

            x = getMeasuredWidth() - horizontalPadding - arrowView.getMeasuredWidth();
            y = (rowHeight - arrowView.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(arrowView, x, y);
            if (badgeScroll != null) {

                // The badge strip starts at 57dp. Its 53dp height ends at 110dp, inside the 114dp
                // row.
                y=DisplayUtil.dpToPx(57);
                DisplayUtil.layoutAt(badgeScroll, 0, y);
            }
            else if(achievementView!=null){
                // The achievement view starts 8dp below the icon's bottom edge.
                y=iconView.getBottom()+DisplayUtil.dpToPx(8);
                DisplayUtil.layoutAt(achievementView, 0, y);
            }
            if(tagView!=null){
                // x still holds the arrow's left edge
                x -= (tagView.getMeasuredWidth()+DisplayUtil.dpToPx(2));
                y = (getMeasuredHeight() - tagView.getMeasuredHeight()) / 2;
                DisplayUtil.layoutAt(tagView, x, y);
            }

            // The divider sits on the row's bottom edge, indented by horizontalPadding on the
            // left.
            DisplayUtil.layoutAt(dividerView, horizontalPadding, getMeasuredHeight() - dividerView.getMeasuredHeight());
        }

        // Also syncs the divider's visibility with showDivider
        @Override
        public boolean hasDivider() {
            if (showDivider) {
                dividerView.setVisibility(View.VISIBLE);
            }else {
                dividerView.setVisibility(View.GONE);
            }
            return showDivider;
        }
    }

}
