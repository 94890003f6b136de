/*
 * Renders the header row of a feed card: a group or user avatar with name, an optional level badge
 * and auditor line, a forward-source row, the time, status icons, a more button and an optional
 * creator row beneath. The constructor builds every child once. bind copies a CardBinding and
 * CardActionListener into fields and picks one of three display modes from the listener's
 * isGroupMode and isProfilePage flags, setting texts and visibilities. onMeasure and onLayout then
 * position children by hand from those visibilities and from the isEmptyGroup, isFavorite and
 * isCreatorPost flags that bind leaves behind. Child click handlers and the menu handler onClick
 * read the same bound cardState, feed and actionListener, so they rely on bind having run first.
 */
package cn.fenbedex.talkmoment.group;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.talkmoment.chat.data.WaBasicCardStateModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupStatus;
import cn.fenbedex.talkmoment.home.user.fansgroup.GradientRingView;
import cn.fenbedex.talkmoment.home.user.fansgroup.forward.ForwardGroupView;
import cn.fenbedex.talkmoment.home.user.fansgroup.forward.WaForwardGroupModel;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;
import cn.fenbedex.talkmoment.home.user.profile.ProfileView;
import cn.fenbedex.talkmoment.framework.share.ShareMenuItem;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BotResult;
import unnamed.ConfirmDialog;
import unnamed.AppInfo;
import unnamed.AppUtils;
import unnamed.BooleanPreference;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import unnamed.HttpHelper;
import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.GifImageUtils;
import unnamed.ThrottledClickListener;
import unnamed.IconButton;
import unnamed.UserInfo;
import unnamed.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Implements OnClickListener so it can be handed to the fans-group menu as the receiver of
 * menu-item taps; every view passed to onClick must be a ShareMenuItem.
 */
public class GroupCardView extends ViewGroup implements View.OnClickListener {

    /**
     * Last binding passed to bind; bindGroupHeader reads its fansGroup again for the owner check
     * on the separator.
     */
    public CardBinding binding;

    /**
     * feed and cardState are replaced on each bind; the asynchronous header callback compares feed
     * by identity to detect a rebind.
     */
    private CardFeed feed;
    /**
     * Supplies the mode flags read in bind, bindGroupHeader and onLayout, and receives the numeric
     * action codes sent from clicks.
     */
    private CardActionListener actionListener;

    private WaBasicCardStateModel cardState;
    /**
     * Set by bind when the forward row is hidden, either because the post came from its creator or
     * because its source matches the header name; onLayout then centers the name on one line.
     */
    private boolean isCreatorPost = false;

    /**
     * True when the card has no author id, no group name and no creator name; onMeasure then
     * shrinks the header to a 40dp row for favourites or a 16dp strip otherwise.
     */
    private boolean isEmptyGroup = false;
    private boolean isFavorite = false;
    /**
     * Preference read on every bind, with false as its default; when true the auditor line is
     * shown.
     */
    private BooleanPreference auditorSwitch = new BooleanPreference(WaApplication.context ,"debug_auditor_show_switch",3,false);

    /**
     * Pixel sizes converted once from dp in the constructor and reused by measure and layout.
     */
    private int headerHeight;
    private int avatarSize;
    private int smallPadding;
    private int edgePadding;
    private int gapSmall;
    private int gapTiny;
    private int moreButtonSize;

    private View clickOverlay;
    private GradientRingView groupAvatar;
    private TextView groupNameView;
    private TextView auditorView;
    private ImageView levelIcon;
    
    private TextView timeView;
    public TextView joinButton;
    private TextView separatorText;
    private IconButton moreButton;
    private ImageView forwardIcon;
    private TextView forwardText;
    private ImageView topIcon;
    private ImageView fansStatusIcon;
    private ImageView selectIcon;

    private View divider;

    private View creatorClickArea;
    private ImageView creatorAvatar;
    private TextView creatorName;

    /**
     * Group named on the forward row; set during bind and read again by the asynchronous header
     * callback after the header name arrives.
     */
    private FansGroupModel sourceGroup;

    /**
     * Creates and adds every child in a fixed order. Later children sit above earlier ones and get
     * touches first, so clickOverlay, added first, only receives taps that miss the clickable
     * views drawn over it.
     */
    public GroupCardView(Context context) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);

        headerHeight = DisplayUtil.dpToPx(52);
        avatarSize = DisplayUtil.dpToPx(35);
        smallPadding = DisplayUtil.dpToPx(18);
        edgePadding = DisplayUtil.dpToPx(16);
        gapSmall = DisplayUtil.dpToPx(9);
        gapTiny = DisplayUtil.dpToPx(6);
        moreButtonSize = DisplayUtil.dpToPx(48);

        clickOverlay = new View(getContext());
        clickOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isFastClick()) {
                    return;
                }

                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }

                // A header-wide tap falls through to the forward row when it is shown, which opens
                // the forward popup, and otherwise to the group avatar.
                if (forwardIcon.getVisibility() == VISIBLE) {
                    forwardText.performClick();
                } else {
                    groupAvatar.performClick();
                }
            }
        });
        addView(clickOverlay);

        groupAvatar = new GradientRingView(context);
        groupAvatar.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // In group mode the tap opens the group by the id in mFromGroup; elsewhere action
                // 25 is sent with the whole card state, and the listener decides what to open.
                if (actionListener.isGroupMode) {
                    FansGroupManager.getInstance().enterGroupByName(getContext(), cardState.mFromGroup.groupId);
                } else {
                    actionListener.onAction(25, cardState);
                }
            }
        });
        addView(groupAvatar);

        groupNameView = new TextView(context);
        groupNameView.setTextSize(14.f);
        groupNameView.setTextColor(0xFF424242);
        groupNameView.setSingleLine();
        groupNameView.setEllipsize(TextUtils.TruncateAt.END);
        groupNameView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Name taps mirror the avatar in group mode, but outside it they open the author's
                // profile rather than sending an action.
                if (actionListener.isGroupMode) {
                    FansGroupManager.getInstance().enterGroupByName(getContext(), cardState.mFromGroup.groupId);
                } else {
                    ProfileNavigator.openProfile(context, cardState.getAuthor());
                }
            }
        });
        addView(groupNameView);

        auditorView = new TextView(context);
        auditorView.setTextSize(10f);
        auditorView.setTextColor(0xFFCC5500);
        auditorView.setSingleLine();
        auditorView.setEllipsize(TextUtils.TruncateAt.END);
        addView(auditorView);

        levelIcon = new ImageView(context);
        levelIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(levelIcon);

        timeView = new TextView(context);
        timeView.setTextSize(12.f);
        timeView.setTextColor(0xFFA6A6A6);
        timeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(timeView);

        joinButton = new TextView(getContext());
        joinButton.setTextSize(14.f);
        joinButton.setTextColor(getResources().getColor(2131099868));
        joinButton.setText("加入");
        joinButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining needs a logged-in user; otherwise the login page is shown and no request
                // is sent.
                if(!UserManager.getInstance().isLogined()){
                    UserManager.getInstance().showLoginPage();
                    return;
                }
                AppContext.getUiDispatcher().showToast("click");
                FansGroupManager.getInstance().joinOrOpen(getContext(), cardState.mFromGroup, new ResultCallback<String>() {
                    @Override
                    public void onResult(String s) {
                        // joinOrOpen reports success with a null string; any non-null value is
                        // treated as a message and shown as is, leaving the button visible.
                        if (s != null) {
                            AppContext.getUiDispatcher().showToast(s);
                            return;
                        }

                        AppContext.getUiDispatcher().showToast("加入成功");
                        // Marking the group read makes the next group-mode bind hide the join
                        // button. Adding the group to the manager's list, when one is loaded,
                        // keeps that list in step without a reload.
                        cardState.mFromGroup.isRead=true;
                        ArrayList<FansGroupModel> list = FansGroupManager.getInstance().getGroupList();
                        if (list != null) {
                            list.add(cardState.mFromGroup);
                        }

                        joinButton.setVisibility(GONE);
                    }
                });
            }
        });
        addView(joinButton);

        separatorText = new TextView(getContext());
        separatorText.setText(" ");
        separatorText.setTextSize(14.f);
        separatorText.setTextColor(0xFFA6A6A6);
        addView(separatorText);

        moreButton = new IconButton(context);
        moreButton.setIconSize(16);
        moreButton.setImageResource(2131231027);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isFastClick()) {
                    return;
                }

                // 无登录
                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }

                // The menu is built by FansGroupManager with this view as its click receiver, so
                // item taps arrive in onClick below.
                FansGroupManager.getInstance().showFansGroupMenu(getContext(), feed, actionListener, GroupCardView.this);
            }
        });
        // The spider_tag tags give children fixed string labels; bind later overwrites the avatar
        // and level-icon tags with the loaded URL or level name.
        moreButton.setTag(R.id.spider_tag, "card_more");
        addView(moreButton);

        forwardIcon = new ImageView(context);
        forwardIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        forwardIcon.setImageResource(2131231252);
        forwardIcon.setTag(R.id.spider_tag, "forward_icon");
        addView(forwardIcon);

        forwardText = new TextView(context);
        forwardText.setTextSize(12.f);
        forwardText.setText("");
        forwardText.setTextColor(getResources().getColor(2131099868));
        forwardText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Taps can arrive before any bind, so a missing card state is ignored.
                if (cardState == null) {
                    return;
                }

                JSONArray array = cardState.getForwardGroupModels();

                if (array == null || array.length() == 0) {
                    return;
                }

                ArrayList<WaForwardGroupModel> data = new ArrayList<>();
                // Each array entry is mapped on its own, and an entry that fails to parse is
                // skipped. The popup opens only if at least one model survives; for example, three
                // entries with one malformed give a two-item list.
                for(int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        data.add(JsonMapper.fromJson(WaForwardGroupModel.class, object));
                    } catch (JSONException e) {}
                }

                if (data.isEmpty()) {
                    return;
                }

                // The popup receives the bound feed's id along with the parsed groups.
                AppContext.getUiDispatcher().showPopup(new ForwardGroupView(context, data, feed.id), null);
            }
        });
        addView(forwardText);

        topIcon = new ImageView(getContext());
        topIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        topIcon.setImageResource(2131231802);
        topIcon.setTag(R.id.spider_tag, "tiezi_top");
        addView(topIcon);

        fansStatusIcon = new ImageView(getContext());
        fansStatusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until a profile-page bind picks its image; onMeasure measures it only while it is
        // visible.
        fansStatusIcon.setVisibility(GONE);
        addView(fansStatusIcon);

        selectIcon = new ImageView(getContext());
        selectIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        selectIcon.setImageResource(2131231801);
        selectIcon.setTag(R.id.spider_tag, "tiezi_select");
        addView(selectIcon);

        divider = new View(getContext());
        divider.setBackgroundColor(0xFFCCCCCC);
        addView(divider);

        creatorClickArea = new View(getContext());
        creatorClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isFastClick()) {
                    return;
                }

                if (JsonUtils.isBlocked(getContext())) {
                    return;
                }

                // Opens the profile of the creator uid, not the author; bind makes this area
                // visible only when a creator is shown.
                ProfileView page = new ProfileView(getContext(), cardState.mCreator.mUid);
                AppContext.getUiDispatcher().showView(page);
            }
        });
        addView(creatorClickArea);

        creatorAvatar = new ImageView(context);
        creatorAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DisplayUtil.setRoundRadiusBackground(creatorAvatar, 0xFFF1F3F5, DisplayUtil.dpToPx(10));
        addView(creatorAvatar);

        creatorName = new TextView(getContext());
        creatorName.setTextSize(12.f);
        creatorName.setTextColor(0xFF808080);
        addView(creatorName);
    }

    /**
     * Each mode sets the forward, creator, join, status, select and top visibilities itself, so
     * values left by a previous feed on a reused view are overwritten.
     */
    public void bind(CardBinding binding, CardActionListener listener) {
        this.binding = binding;
        this.actionListener = listener;
        feed = binding.feed;
        cardState = feed.talkModel;

        // mAuditor is read only when the switch is on, so a card state without an auditor binds
        // normally while the switch is off.
        if (auditorSwitch.getBoolean()) {
            auditorView.setVisibility(VISIBLE);
            auditorView.setText("审核人： " + this.cardState.mAuditor.mName);
        } else {
            auditorView.setVisibility(GONE);
        }

        isFavorite = cardState.isFavorite();
        isEmptyGroup = false;
        // A card counts as empty only when all three are missing. For example, author 0 with a
        // named group but no creator is not empty.
        if (cardState.getAuthor() == 0 &&
                (cardState.mFromGroup == null || cardState.mFromGroup.groupName == null) &&
                (cardState.mCreator == null || cardState.mCreator.mName == null)) {
            isEmptyGroup = true;
        }

        if (isEmptyGroup) {
            groupAvatar.setVisibility(GONE);
            groupNameView.setVisibility(GONE);
            // A favourite empty card keeps the time next to the more button, laid out from the
            // left. Gravity is set back to right in the other case because the view is reused.
            if (isFavorite) {
                timeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                timeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } else {
            groupAvatar.setVisibility(VISIBLE);
            groupNameView.setVisibility(VISIBLE);
        }

        // createTime must be a numeric string; Long.parseLong throws NumberFormatException for
        // null or non-digit text, so bind stops before any mode is applied.
        final String time = TimeFormatUtils.formatTime(Long.parseLong(feed.createTime));
        timeView.setText(time);
        timeView.requestLayout();

        // 群主/管理员变色
        FansGroupModel fansGroupModel = binding.fansGroup;
        // The name turns orange when the author is the host or an auditor of the binding's fans
        // group; the else branch restores the default grey for reused views.
        if (fansGroupModel != null &&
                (fansGroupModel.isHost(cardState.getAuthor()) || fansGroupModel.isAuditor(cardState.getAuthor()))) {
            groupNameView.setTextColor(0xFFFF7A00);
        } else {
            groupNameView.setTextColor(0xFF424242);
        }

        // In group mode the header shows the source group with its ring. The join button follows
        // the group's read flag, and the creator row appears only when the creator name is
        // non-empty.
        if (actionListener.isGroupMode) {
            groupAvatar.setRingVisible(true);

            // Stays empty when there is no from-group, so every source then counts as different in
            // the loop below.
            String fromGroupName = "";
            if (cardState.mFromGroup != null) {
                fromGroupName = cardState.mFromGroup.groupName;
                bindGroupHeader(-1, cardState.mFromGroup.avatarUrl, fromGroupName, null, null);
            }

            creatorClickArea.setVisibility(GONE);
            creatorAvatar.setVisibility(GONE);
            creatorName.setVisibility(GONE);

            forwardText.setVisibility(GONE);
            forwardIcon.setVisibility(GONE);

            fansStatusIcon.setVisibility(GONE);

            if (cardState.mFromGroup == null || cardState.mFromGroup.isRead) {
                joinButton.setVisibility(GONE);
            } else {
                joinButton.setVisibility(VISIBLE);
            }

            // Each source whose name differs from the from-group name shows the forward row and
            // overwrites its text, so the last differing source wins. For example, sources A, B, C
            // with from-group A leave the text as C; a single source equal to the from-group
            // leaves the row hidden.
            for (int i = 0; i < cardState.mSources.size(); i++) {
                FansGroupModel groupModel = cardState.mSources.get(i);
                if (!groupModel.groupName.equals(fromGroupName)) {
                    forwardText.setVisibility(VISIBLE);
                    forwardIcon.setVisibility(VISIBLE);
                    forwardText.setText(groupModel.groupName);
                }
            }
            if (cardState.mCreator != null) {
                if (!JsonUtils.isEmpty(cardState.mCreator.mName)) {

                    // The avatar URL is resolved before loading and also stored as the view's tag.
                    String avatar = AppUtils.resolveUrl(cardState.mCreator.mAvatar);
                    DisplayUtil.loadRoundImage(creatorAvatar, avatar,
                            DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(10));

                    creatorAvatar.setTag(R.id.spider_tag, avatar);
                    creatorName.setText(cardState.mCreator.mName);

                    creatorClickArea.setVisibility(VISIBLE);
                    creatorAvatar.setVisibility(VISIBLE);
                    creatorName.setVisibility(VISIBLE);
                }
            }

            selectIcon.setVisibility(GONE);
            topIcon.setVisibility(GONE);
        } else if (actionListener.isProfilePage) {
            // 个人中心页卡片显示
            int author = cardState.getAuthor();

            // On the profile page, a post whose group carries the fixed name below shows its
            // creator as a ringless header; any other named group is shown with its ring.
            if (cardState.mFromGroup != null && !JsonUtils.isEmpty(cardState.mFromGroup.groupName)) {
                // 聊点动态中心
                if ("聊点动态中心".equals(cardState.mFromGroup.groupName) && cardState.mCreator != null) {
                    WaUserModel creator = cardState.mCreator;
                    bindGroupHeader(creator.mUid, creator.mAvatar, creator.mName, null, null);
                    groupAvatar.setRingVisible(false);
                } else {
                    String fromGroupName = cardState.mFromGroup.groupName;
                    bindGroupHeader(-1, cardState.mFromGroup.avatarUrl, fromGroupName, null, null);
                    groupAvatar.setRingVisible(true);
                }
            }
            // Starts from a visible forward row and a hidden join button; the checks below can
            // only hide the forward row again.
            isCreatorPost = false;
            forwardIcon.setVisibility(VISIBLE);
            forwardText.setVisibility(VISIBLE);
            joinButton.setVisibility(GONE);

            // Status codes 0 to 3 each pick a drawable; any other value leaves the previous image
            // in place while the icon is still shown.
            if (cardState.getmFansGroupStatus().getStatus() == 0) {
                fansStatusIcon.setImageResource(2131231797);
            } else if (cardState.getmFansGroupStatus().getStatus() == 1) {
                fansStatusIcon.setImageResource(2131231800);
            } else if (cardState.getmFansGroupStatus().getStatus() == 2) {
                fansStatusIcon.setImageResource(2131231798);
            } else if (cardState.getmFansGroupStatus().getStatus() == 3) {
                fansStatusIcon.setImageResource(2131231799);
            }
            fansStatusIcon.setVisibility(VISIBLE);

            // A post authored by its own creator hides the forward row and is laid out as a
            // creator post.
            if (cardState.mCreator != null && author == cardState.mCreator.mUid) {
                forwardIcon.setVisibility(GONE);
                forwardText.setVisibility(GONE);
                isCreatorPost = true;
            }

            // The creator row needs a non-zero creator uid and a post not marked as a creator
            // post. For example, author 7 with creator 7 hides it, while author 7 with creator 9
            // shows creator 9.
            if (cardState.mCreator != null && cardState.mCreator.mUid != 0 && !isCreatorPost) {
                creatorName.setText(cardState.mCreator.mName);
                DisplayUtil.loadRoundImage(creatorAvatar, cardState.mCreator.mAvatar,
                        DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(10));

                creatorClickArea.setVisibility(VISIBLE);
                creatorAvatar.setVisibility(VISIBLE);
                creatorName.setVisibility(VISIBLE);
            } else {
                creatorClickArea.setVisibility(GONE);
                creatorAvatar.setVisibility(GONE);
                creatorName.setVisibility(GONE);
            }

            // The forward source is the second entry of mSources when there are at least two;
            // otherwise it is the card's from-group, which is null for a post without a group.
            if (cardState.mSources != null && cardState.mSources.size() > 1) {
                sourceGroup = cardState.mSources.get(1);
            } else {
                sourceGroup = cardState.getmFromGroup();
            }

            if (sourceGroup != null && sourceGroup.groupName != null) {
                // When the source group has the same name as the header, the forward row would
                // repeat the header, so it is hidden and the name is centered.
                if (sourceGroup.groupName.equals(groupNameView.getText())) {
                    forwardIcon.setVisibility(GONE);
                    forwardText.setVisibility(GONE);
                    isCreatorPost = true;
                }

                forwardText.setText(sourceGroup.groupName);
            } else {
                forwardText.setText("");
            }

            // Selected and topped values are compared with zero: any positive value shows the
            // icon, and zero or less hides it.
            FansGroupStatus status = cardState.getmFansGroupStatus();
            if (status.getSelectedAt() > 0) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }

            if (status.getToppedAt() > 0) {
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(GONE);
            }

        } else {
            // In the remaining mode the header shows a user rather than a group, so the ring is
            // off.
            groupAvatar.setRingVisible(false);

            // 其它显示
            int author = cardState.getAuthor();

            // The current user's own header comes straight from UserManager, with avatar and
            // level. Any other author is looked up asynchronously, and the header text stays as it
            // was until that result arrives.
            if (author == UserManager.getInstance().getUserId()) {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                bindGroupHeader(userInfo.getUid(), UserManager.getInstance().getAvatarUrl(), UserManager.getInstance().getNickname(), userInfo.getAvatar(), userInfo.getLevel());
            } else {
                // Captured so the callback can tell whether this view has been rebound to another
                // feed in the meantime.
                final CardFeed boundFeed = feed;
                UserManager.getInstance().openUserBot(getContext(), author, feed, new UserManager.BotCallback() {
                    @Override
                    public void onResult(final BotResult result) {
                        // The result is posted to the UI dispatcher so that view updates happen
                        // there.
                        AppContext.getUiDispatcher().post(new DelayedTask() {
                            @Override
                            public void execute() {
                                // A recycled view may already show a different feed; comparing by
                                // identity drops the stale result.
                                if (feed != boundFeed) {
                                    return;
                                }
                                // The level is turned into a string so that bindGroupHeader shows
                                // the badge; a level of 3 looks up the drawable named level3.
                                String level = "" + result.getLevel();
                                bindGroupHeader(result.getUid(), result.getAvatar(), result.getNickname(), result.getExtra(), level);
                                // Now that the header name is known, the source-name match is
                                // checked again, and the forward row is hidden when the names
                                // agree.
                                if (sourceGroup != null && sourceGroup.groupName != null
                                        && sourceGroup.groupName.equals(groupNameView.getText())) {
                                    forwardIcon.setVisibility(GONE);
                                    forwardText.setVisibility(GONE);
                                    isCreatorPost = true;
                                }
                            }
                        });
                    }
                });
            }

            // This reset runs before the posted callback, which may set isCreatorPost again later.
            isCreatorPost = false;
            forwardIcon.setVisibility(VISIBLE);
            forwardText.setVisibility(VISIBLE);
            joinButton.setVisibility(GONE);
            fansStatusIcon.setVisibility(GONE);

            // No from-group, no group name, or a post by its own creator hides the forward row. &&
            // binds tighter than ||, so the creator test belongs only to the third clause.
            if (cardState.mFromGroup == null || cardState.mFromGroup.groupName == null ||
                    cardState.mCreator != null && author == cardState.mCreator.mUid) {
                forwardIcon.setVisibility(GONE);
                forwardText.setVisibility(GONE);
                isCreatorPost = true;
            }

            if (cardState.mCreator != null && cardState.mCreator.mUid != 0 && !isCreatorPost) {
                creatorName.setText(cardState.mCreator.mName);
                DisplayUtil.loadRoundImage(creatorAvatar, cardState.mCreator.mAvatar,
                        DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(10));

                creatorClickArea.setVisibility(VISIBLE);
                creatorAvatar.setVisibility(VISIBLE);
                creatorName.setVisibility(VISIBLE);
            } else {
                creatorClickArea.setVisibility(GONE);
                creatorAvatar.setVisibility(GONE);
                creatorName.setVisibility(GONE);
            }

            if (cardState.mSources != null && cardState.mSources.size() > 1) {
                sourceGroup = cardState.mSources.get(1);
            } else {
                sourceGroup = cardState.getmFromGroup();
            }

            if (sourceGroup != null && sourceGroup.groupName != null) {
                // Unlike profile mode, a name match here hides the forward row only for the
                // current user's own posts; other authors are checked by the posted callback once
                // their name loads.
                if (author == UserManager.getInstance().getUserId() && sourceGroup.groupName.equals(groupNameView.getText())) {
                    forwardIcon.setVisibility(GONE);
                    forwardText.setVisibility(GONE);
                    isCreatorPost = true;
                }

                forwardText.setText(sourceGroup.groupName);
            } else {
                forwardText.setText("");
            }

            FansGroupStatus status = cardState.getmFansGroupStatus();
            if (status.getSelectedAt() > 0) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }

            if (status.getToppedAt() > 0) {
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(GONE);
            }
        }

    }

    /**
     * Fills the header avatar, name and level badge and decides the separator. A uid of -1 marks a
     * group header, and a null lvl hides the badge. The separator is hidden when any listener flag
     * asks for it, for group headers, or when uid owns the bound fans group; it is shown only when
     * every check fails.
     */
    private void bindGroupHeader(int uid, String avatar, String name, String extra, String lvl) {
        loadAvatar(avatar, groupAvatar);
        groupNameView.setText(name);

        if (lvl != null) {
            levelIcon.setVisibility(VISIBLE);
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            // The badge drawable is found by name in the app package, so each level value needs a
            // matching drawable; getIdentifier returns 0 when none exists.
            int resId = getResources().getIdentifier("level" + lvl, "drawable", appInfo.packageName);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            levelIcon.setImageBitmap(bitmap);
            levelIcon.setTag(R.id.spider_tag, "level" + lvl);
        } else {
            levelIcon.setVisibility(GONE);
        }

        if (actionListener.hideSeparator) {
            separatorText.setVisibility(GONE);
        } else if (actionListener.isGroupMode) {
            separatorText.setVisibility(GONE);
        } else if (actionListener.hideCreator) {
            separatorText.setVisibility(GONE);
        } else if (uid < 0) {
            separatorText.setVisibility(GONE);
        } else if (FansGroupManager.getInstance().isOwnerOf(uid, binding.fansGroup)) {
            separatorText.setVisibility(GONE);
        } else {
            separatorText.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int avatarHeaderHeight = headerHeight;
        final int creatorHeaderSize = DisplayUtil.dpToPx(28);

        // The tap overlay covers only the 52dp header row, not the creator row.
        DisplayUtil.measureExactly(clickOverlay, width, DisplayUtil.dpToPx(52));

        DisplayUtil.measureExactly(divider, width, 1);

        // Empty cards return early. Favourites measure the time (72dp wide) and the more button
        // and get a 40dp row; others get a 16dp strip with no child measured.
        if (isEmptyGroup) {
            if (isFavorite) {
                DisplayUtil.measureExactly(timeView, DisplayUtil.dpToPx(72), headerHeight);
                DisplayUtil.measureExactly(moreButton, moreButtonSize, moreButtonSize);
                setMeasuredDimension(width, DisplayUtil.dpToPx(40));
            } else {
                setMeasuredDimension(width, DisplayUtil.dpToPx(16));
            }
            return;
        }

        DisplayUtil.measureExactly(groupAvatar, avatarSize, avatarSize);

        // The name may use at most half the width and is ellipsized beyond that; a zero height
        // spec is UNSPECIFIED, so it takes its natural line height.
        final int maxNameWidth = width / 2;
        groupNameView.measure(MeasureSpec.makeMeasureSpec(maxNameWidth, MeasureSpec.AT_MOST), 0);
        // measure(0, 0) passes UNSPECIFIED in both directions, letting these views take their
        // natural text size.
        separatorText.measure(0, 0);

        DisplayUtil.measureExactly(forwardIcon, smallPadding, smallPadding);
        forwardText.measure(0, 0);

        if (auditorView.getVisibility() == VISIBLE) {
            auditorView.measure(0, 0);
        }
        DisplayUtil.measureExactly(levelIcon, smallPadding, smallPadding);

        joinButton.measure(0, 0);

        timeView.measure(0, 0);
        DisplayUtil.measureExactly(moreButton, moreButtonSize, moreButtonSize);

        DisplayUtil.measureExactly(topIcon, DisplayUtil.dpToPx(26), DisplayUtil.dpToPx(16));
        DisplayUtil.measureSquare(selectIcon, DisplayUtil.dpToPx(16));

        if (fansStatusIcon.getVisibility() == VISIBLE) {
            fansStatusIcon.measure(0, 0);
        }

        DisplayUtil.measureSquare(creatorAvatar, DisplayUtil.dpToPx(20));
        creatorName.measure(0, 0);
        // The creator tap area starts at the left edge, is 48dp wider than the name and is 28dp
        // tall to match the creator row.
        DisplayUtil.measureExactly(creatorClickArea, creatorName.getMeasuredWidth() + DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(28));

        // The local height shadows the field, so the field keeps its 52dp value across measures.
        int headerHeight = avatarHeaderHeight;
        if (creatorAvatar.getVisibility() == VISIBLE) {
            headerHeight += creatorHeaderSize;
        }

        setMeasuredDimension(width, headerHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int avatarHeaderHeight = DisplayUtil.dpToPx(52);

        final int leftX = edgePadding;

        // The overlay and the divider both start at the top-left corner, so the 1px divider runs
        // along the top edge.
        DisplayUtil.layoutAt(clickOverlay, 0, 0);

        DisplayUtil.layoutAt(divider, 0, 0);

        // Favourite empty cards center the time and more button in a 32dp band inside their 40dp
        // height, with the time 16dp from the left and the more button flush right.
        if (isEmptyGroup && isFavorite) {
            final int timeHeaderHeight = DisplayUtil.dpToPx(32);
            DisplayUtil.layoutAt(timeView, DisplayUtil.dpToPx(16), (timeHeaderHeight - timeView.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(moreButton, getMeasuredWidth() - moreButton.getMeasuredWidth(), (timeHeaderHeight - moreButton.getMeasuredHeight()) / 2);
            return;
        }

        DisplayUtil.layoutAt(groupAvatar, leftX, (avatarHeaderHeight - groupAvatar.getMeasuredHeight()) / 2);

        if (levelIcon.getVisibility() == VISIBLE) {
            // The level badge overlaps the avatar's bottom-right corner and reaches 3dp past it on
            // both axes.
            DisplayUtil.layoutAt(levelIcon, groupAvatar.getRight() - levelIcon.getMeasuredWidth() + DisplayUtil.dpToPx(3), groupAvatar.getBottom() - levelIcon.getMeasuredHeight() + DisplayUtil.dpToPx(3));
        }

        // The name column starts right of the avatar: 16dp edge + 35dp avatar + 9dp gap = 60dp.
        final int contentX = leftX + avatarSize + gapSmall;
        // With no forward row the name is centered vertically and the auditor line sits under it.
        // Otherwise the name starts at the avatar top, and the forward icon and text follow below
        // it, nudged 4dp left and 2dp apart.
        if (isCreatorPost || forwardIcon.getVisibility() == View.GONE) {
            DisplayUtil.layoutAt(groupNameView, contentX, (avatarHeaderHeight - groupNameView.getMeasuredHeight()) / 2);
            if (auditorView.getVisibility() == VISIBLE) {
                DisplayUtil.layoutAt(auditorView, groupNameView.getLeft(), groupNameView.getBottom());
            }
        } else {
            if (auditorView.getVisibility() == VISIBLE) {
                // The auditor line adds a third row, so the name is raised 6dp above the avatar
                // top instead of 1dp.
                DisplayUtil.layoutAt(groupNameView, contentX, groupAvatar.getTop() - DisplayUtil.dpToPx(6));
                DisplayUtil.layoutAt(forwardIcon, groupNameView.getLeft() - DisplayUtil.dpToPx(4), groupNameView.getBottom());
                DisplayUtil.layoutAt(forwardText, forwardIcon.getRight() + DisplayUtil.dpToPx(2), forwardIcon.getTop());
                DisplayUtil.layoutAt(auditorView, groupNameView.getLeft(), forwardText.getBottom());
            } else {
                DisplayUtil.layoutAt(groupNameView, contentX, groupAvatar.getTop() - DisplayUtil.dpToPx(1));
                DisplayUtil.layoutAt(forwardIcon, groupNameView.getLeft() - DisplayUtil.dpToPx(4), groupNameView.getBottom());
                DisplayUtil.layoutAt(forwardText, forwardIcon.getRight() + DisplayUtil.dpToPx(2), forwardIcon.getTop());
            }
        }
        // The separator and the join button share the spot 6dp right of the name; bind decides
        // which one is visible.
        DisplayUtil.layoutAt(separatorText, groupNameView.getRight() + gapTiny, groupNameView.getTop());

        DisplayUtil.layoutAt(joinButton, groupNameView.getRight() + gapTiny, groupNameView.getTop());


        // The more button is flush with the right edge and centered in the header row even when
        // hidden, so the time position checks its visibility instead.
        final int moreButtonX = getMeasuredWidth() - moreButton.getMeasuredWidth();
        DisplayUtil.layoutAt(moreButton, moreButtonX, (avatarHeaderHeight - moreButton.getMeasuredHeight()) / 2);

        if (moreButton.getVisibility() == View.VISIBLE) {
            DisplayUtil.layoutAt(timeView, moreButton.getLeft() - timeView.getMeasuredWidth(), (avatarHeaderHeight - timeView.getMeasuredHeight()) / 2);
        } else {
            // With the more button hidden, the time sits 16dp from the right edge.
            DisplayUtil.layoutAt(timeView, getMeasuredWidth() - DisplayUtil.dpToPx(16) - timeView.getMeasuredWidth(), (avatarHeaderHeight - timeView.getMeasuredHeight()) / 2);
        }

        // Icons stack leftwards from 8dp before the time: top icon, then fans status, then select,
        // each 4dp apart. For example, with the time at x=200dp the 26dp top icon lands at 166dp,
        // and the next icon ends at 162dp.
        final int gap = DisplayUtil.dpToPx(8);
        int rightX = timeView.getLeft() - gap;

        if (topIcon.getVisibility() == VISIBLE) {
            rightX = rightX - topIcon.getMeasuredWidth();
            DisplayUtil.layoutAt(topIcon, rightX, (avatarHeaderHeight - topIcon.getMeasuredHeight()) / 2);
            rightX = rightX - DisplayUtil.dpToPx(4);
        }

        if (fansStatusIcon.getVisibility() == VISIBLE) {
            rightX = rightX - fansStatusIcon.getMeasuredWidth();
            DisplayUtil.layoutAt(fansStatusIcon, rightX, (avatarHeaderHeight - fansStatusIcon.getMeasuredHeight()) / 2);
            rightX = rightX - DisplayUtil.dpToPx(4);
        }

        if (selectIcon.getVisibility() == VISIBLE) {
            rightX = rightX - selectIcon.getMeasuredWidth();
            DisplayUtil.layoutAt(selectIcon, rightX, (avatarHeaderHeight - selectIcon.getMeasuredHeight()) / 2);
        }

        int creatorAvatarX = DisplayUtil.dpToPx(16);
        // A left inset moves the creator row to 60dp, in line with the name column, instead of
        // 16dp.
        if (actionListener != null && actionListener.hasLeftInset) {
            creatorAvatarX = DisplayUtil.dpToPx(60);
        }

        if (creatorAvatar.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(creatorAvatar, creatorAvatarX, avatarHeaderHeight);
            DisplayUtil.layoutAt(creatorName, creatorAvatar.getRight() + DisplayUtil.dpToPx(4), creatorAvatar.getTop() + DisplayUtil.dpToPx(2));
            // The tap area starts at the left edge of the creator row.
            DisplayUtil.layoutAt(creatorClickArea, 0, avatarHeaderHeight);
        }


    }

    /**
     * Loads a URL into the view as a circle of avatarSize. A null path or no network returns
     * before any request, leaving the current image. A path ending in the default-avatar file name
     * is swapped for a fixed image URL first.
     */
    private void loadAvatar(String path, ImageView avatar) {
        if (path == null) {
            return;
        }

        String url = path;
        if (url.endsWith("default_avatar.jpeg")) {
            url = "http://image.example/legoman/avatar/avatardefault_avatar.png";
        }

        if (JsonUtils.isNoNetwork(getContext())) {
            return;
        }

        url = AppUtils.resolveUrl(url);
        avatar.setTag(R.id.spider_tag,url);

        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation(WaApplication.context) {

                    @Override
                    protected Bitmap transform(BitmapPool resource, Bitmap bitmap, int outWidth, int outHeight) {
                        // The bitmap is cropped to an avatarSize square, then rounded with radius
                        // avatarSize/2, which makes a circle; for 35dp at density 3 that is 105px
                        // with a 52px radius.
                        Bitmap coverBitmap = WaBitmapUtil.getSuitCoverBitmap(bitmap, avatarSize, avatarSize);
                        Bitmap out = WaBitmapUtil.createRoundCornerIcon(coverBitmap, avatarSize, avatarSize / 2, 0);

                        // Recycling the cover bitmap requires createRoundCornerIcon to return a
                        // separate bitmap, since out is what Glide keeps.
                        coverBitmap.recycle();

                        return out;
                    }

                    @Override
                    public String getId() {
                        // Glide uses this id in its cache key for transformed results, so every
                        // avatar loaded here shares one transformation identity.
                        return "avatar_group_conbination_header";
                    }
                })
                .crossFade()
                .into(avatar);
    }

    public void startAvatarAnimation() {
        GifImageUtils.clearImage(groupAvatar);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(GONE);
    }

    /**
     * Menu item taps from showFansGroupMenu land here. Share, edit and delete titles must match
     * exactly, while top, select and favourite match by substring, so variant titles containing
     * those words map to the same action. Delete and report pass the feed id as a Long and block
     * passes the group id; the other actions pass the feed.
     */
    @Override
    public void onClick(View v) {
        ShareMenuItem menuItem = (ShareMenuItem) v;
        String text = menuItem.getTitle();

        if (text.equals("分享")) {
            actionListener.onAction(1, feed);
            // Sharing also posts a statistics record after the listener is told.
            reportShare(feed);

        } else if (text.contains("置顶")) {
            actionListener.onAction(22, feed);

        } else if (text.contains("精华")) {
            actionListener.onAction(23, feed);

        } else if (text.contains("收藏")) {
            actionListener.onAction(24, feed);

        } else if (text.equals("修改")) {
            actionListener.onAction(27, feed);

        } else if (text.equals("删除")) {
            actionListener.onAction(19, Long.valueOf(feed.id));

        } else {
            // The remaining titles need confirmation; with no dialog available the tap does
            // nothing.
            ConfirmDialog dialog = AppContext.getUiDispatcher().getConfirmDialog();
            if (dialog == null) {
                return;
            }

            if (text.equals("举报")) {
                dialog.setMessage("确定要举报吗？")
                        .setConfirmCallback(new ErrorCallback() {

                            @Override
                            public void onError(Exception e) {
                                // Report sends action 21 with the feed id only when the dialog
                                // runs this callback, not at tap time.
                                actionListener.onAction(21, Long.valueOf(feed.id));
                            }
                        })
                        .show();
            } else if (text.equals("屏蔽该圈子")) {
                dialog.setMessage("确定要屏蔽吗？屏蔽后将不会再推荐该圈子的内容").setConfirmCallback(new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        // The group is read when the callback runs, so it reflects the card bound
                        // at that moment; no group means no action.
                        FansGroupModel group = feed.talkModel.mFromGroup;
                        if (group != null) {
                            actionListener.onAction(26, group.groupId);
                        }
                    }
                }).show();
            } else if (text.equals("退出圈子")) {
                // Leaving uses the group carried by the menu item, not the card's from-group; an
                // item without one is ignored.
                if (menuItem.group == null) {
                    return;
                }
                final String id = menuItem.group.groupId;
                dialog.setMessage("确定退出" + menuItem.group.groupName + "吗？后续将不再推荐该圈子的内容").setConfirmCallback(new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        FansGroupManager.getInstance().leaveGroup(id, new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                // leaveGroup signals success with a non-null result, the opposite
                                // of joinOrOpen, and the join button is shown again.
                                if (o != null) {
                                    AppContext.getUiDispatcher().showToast("退出成功");
                                    joinButton.setVisibility(VISIBLE);
                                }
                            }
                        });
                    }
                }).show();
            }
        }
    }

    /**
     * Builds a JSON body with the user id, the feed id and the app channel and posts it with no
     * callback; a failing put stops the remaining keys from being added.
     */
    private void reportShare(CardFeed feed) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppUser.getUid());
            jsonObject.put("lego_id", feed.id);
            jsonObject.put("channel", AppInfo.getChannel());
        } catch (JSONException ignored) {
        }
        HttpHelper.post2("http://chatbot.api.example/stats/user/session/share/post", jsonObject.toString(), null);
    }
}
