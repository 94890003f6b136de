/*
 * Builds the header of a fan group page as a hand-laid-out ViewGroup. The top band holds a cover
 * image, a circular avatar, the name, a chat button, the intro and counters. Up to three rows can
 * be stacked under it: an admin row, a notification switch and an audit entry. The constructor
 * creates every child, decides edit rights, then runs refreshAuditStatus and bindData. bindData
 * copies fields of the shared FansGroupModel into the views and starts the image and experience
 * loads. Intro and picture edits write back into that model, call notifyChanged so observers
 * update, and rebind. Picked pictures arrive through messageEventBack, which works only while the
 * view is attached and registered with EventBus2.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.WaTalkManager;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;
import cn.fenbedex.talkmoment.chat.group.ChatGroupPage;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.OwnerInfoView;
import cn.fenbedex.talkmoment.home.user.FeedDataManager;
import cn.fenbedex.talkmoment.home.user.fans.detail.FansDetailLayout;
import cn.fenbedex.talkmoment.widget.OptionListView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BooleanPreference;
import unnamed.DisplayUtil;
import unnamed.EditDialog;
import unnamed.EventBus2;
import unnamed.EventTracker;
import unnamed.GifImageUtils;
import unnamed.ImagePreviewer;
import unnamed.JsonUtils;
import unnamed.MessageEventListener;
import unnamed.PopupManager;
import unnamed.SelectEvent;
import unnamed.UserManager;
import unnamed.UserListeners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Implements MessageEventListener so EventBus2 can hand picture-selection events to
 * messageEventBack between onAttachedToWindow and onDetachedFromWindow.
 */
public class FansGroupView2 extends ViewGroup implements MessageEventListener {

    /**
     * Shared model: the constructor adds an observer to it, edits here mutate it in place and call
     * notifyChanged, and reloadGroup overwrites it with copyFrom.
     */
    private final FansGroupModel groupInfo;
    private final ImageView backgroundImage;
    private final ImageView backgroundOverlay;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView chatButton;
    private OwnerInfoView ownerInfoView;
    private TextView introView;
    private TextView experienceView, memberCountView, contentCountView;
    /**
     * Hidden at start; loadAuditors shows it only when the loaded detail has no host uid and the
     * current user is not among the auditors.
     */
    private AdminRowView adminRow;
    /**
     * Subscription toggle whose checked state mirrors groupInfo.role == 1; also hidden on repeat
     * visits and whenever pending audit items exist.
     */
    private final GroupOptionItemView notifySwitch;
    /**
     * Stays hidden until refreshAuditStatus finds at least one pending item for the group.
     */
    private final GroupOptionItemView auditEntry;
    /**
     * Fixed height of the top band in pixels; onMeasure adds the heights of the visible bottom
     * rows to it.
     */
    private int headerHeight;
    private int avatarSize;

    /**
     * Gates the cover and avatar menus, intro editing and messageEventBack; besides the
     * constructor check, setAuditors sets it to true when the current user appears in the auditor
     * list.
     */
    private boolean canEdit;
    private int margin;
    private int padding;
    private int sideMargin;
    /**
     * Filled from remain_auditor_count by loadAuditors; optInt yields 0 when the key is missing,
     * which shows the full-seats text.
     */
    private int remainAuditorCount = 0;
    private int itemHeight;

    // comma-separated ids of the groups already opened
    private BooleanPreference browsedGroups = new BooleanPreference(getContext(), "app_browsed_group_array", 0, "");

    public FansGroupView2(final Context context, final FansGroupModel info) {
        super(context);

        setBackgroundColor(Color.WHITE);

        // the host and two fixed accounts may always edit the group
        if (info.kind == AppUser.getUid() ||
                AppUser.getUid() == 15280 ||
                AppUser.getUid() == 18059) {
            canEdit = true;
        }

        groupInfo = info;
        // All sizes are converted to pixels once here and reused by measure and layout; at density
        // 3, 190dp gives a 570px band and 62dp a 186px avatar.
        headerHeight = DisplayUtil.dpToPx(190);
        avatarSize = DisplayUtil.dpToPx(62);
        itemHeight = DisplayUtil.dpToPx(70);
        margin = DisplayUtil.dpToPx(18);
        padding = DisplayUtil.dpToPx(12);
        sideMargin = DisplayUtil.dpToPx(16);

        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without edit rights a tap on the cover does nothing.
                if (canEdit) {
                    OptionListView optionListView = new OptionListView(getContext());
                    optionListView.setList(new String[] {"更换圈子背景"});
                    optionListView.setSelectListener(new OptionListView.OnSelectListener() {
                        @Override
                        public void onSelect(int index, String text) {
                            if (index == 0) {
                                // Only the camera permission is checked, but both camera and
                                // storage are requested with request code 8; this branch does not
                                // open the picker.
                                if (!hasPermission(Manifest.permission.CAMERA)) {
                                    ActivityCompat.requestPermissions((Activity) getContext(),
                                            new String[]{
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 8);
                                } else {
                                    // The picker type is passed both as extra and request code;
                                    // messageEventBack later maps TYPE_COVER_IMAGE to
                                    // backgroundUrl.
                                    Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                                    intent.putExtra("type", WaPictureSelectActivity.TYPE_COVER_IMAGE);
                                    ((Activity)getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_COVER_IMAGE);
                                }
                            }
                        }
                    });
                    optionListView.show();
                }
            }
        });
        addView(backgroundImage);

        // Added after the cover so it draws on top of it; onMeasure and onLayout give it the same
        // bounds as the cover.
        backgroundOverlay = new ImageView(context);
        backgroundOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundOverlay);

        // GradientRingView is assigned to an ImageView field, so it is an ImageView subclass and
        // can be a Glide target in loadAvatar.
        avatarView = new GradientRingView(context);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canEdit) {
                    OptionListView optionListView = new OptionListView(getContext());
                    optionListView.setList(new String[] {"更换圈子头像"});
                    optionListView.setSelectListener(new OptionListView.OnSelectListener() {
                        @Override
                        public void onSelect(int index, String text) {
                            if (index == 0) {
                                if (!hasPermission(Manifest.permission.CAMERA)) {
                                    ActivityCompat.requestPermissions((Activity) getContext(),
                                            new String[]{
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 8);
                                } else {
                                    Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                                    // TYPE_POST_IMAGE is the type messageEventBack maps to
                                    // avatarUrl, so this branch replaces the group avatar.
                                    intent.putExtra("type", WaPictureSelectActivity.TYPE_POST_IMAGE);
                                    ((Activity)getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_POST_IMAGE);
                                }
                            }
                        }
                    });
                    optionListView.show();
                } else {
                    // Viewers without edit rights get a full-size preview instead; the model is
                    // built from a one-key JSON string holding the avatar URL under src.
                    FireworksImgModel imgModel = new FireworksImgModel("{\"src\": \""+ groupInfo.avatarUrl +"\"}");
                    ImagePreviewer.getInstance().preview(imgModel);
                }
            }
        });
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(18);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setText(info.groupName);
        nameView.setSingleLine();
        nameView.setShadowLayer(10.f, 5.f, 5.f, 0xFF000000);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Runs after the setShadowLayer call above, so the lighter shared shadow is the one that
        // stays on the name.
        applyTextShadow(nameView);
        addView(nameView);

        chatButton = new TextView(getContext());
        chatButton.setTextColor(Color.WHITE);
        chatButton.setTextSize(12);
        chatButton.setBackgroundResource(2131230932);
        chatButton.setSingleLine();
        chatButton.setEllipsize(TextUtils.TruncateAt.END);
        chatButton.setGravity(Gravity.CENTER);
        chatButton.setPadding(DisplayUtil.dipToPx(12), 0, DisplayUtil.dipToPx(12), 0);
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces repeated taps before any login check or navigation.
                if (JsonUtils.isFastClick()) return;

                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }

                // The button text chosen in the constructor decides the action: the private-chat
                // label opens a one-to-one chat with the user id in kind, any other label opens
                // the group chat.
                if ("私聊".equals(chatButton.getText())) {
                    EventTracker.getInstance().onEvent(getContext(), "fanquan_timeline_chat");
                    WaTalkManager.getInstance().openChat(getContext(), groupInfo.kind, groupInfo.groupName, groupInfo.avatarUrl);
                } else {
                    // 先判断是否加入圈子
                    if (groupInfo.isRead) {
                        // Only members (isRead) reach the group chat page, which gets the group
                        // id, name and sortOrder; others get a toast asking them to join first.
                        ChatGroupPage chatGroupPage = new ChatGroupPage(getContext(), groupInfo.groupId, groupInfo.groupName, groupInfo.sortOrder);
                        AppContext.getInstance().pushPage(chatGroupPage);
                    } else {
                        JsonUtils.showToast(getContext(), "请先加入该圈子");
                    }
                }
            }
        });

        // kind is compared with user ids, so a nonzero kind is treated as the owning user's id;
        // for the current user's own group the button is hidden, but its text is still set.
        if (info.kind != 0) {
            if (info.kind == UserManager.getInstance().getUserId()) {
                chatButton.setVisibility(View.GONE);
            }
            chatButton.setText("私聊");
        } else {
            chatButton.setText("讨论组");
        }

        addView(chatButton);

        ownerInfoView = new OwnerInfoView(context);
        addView(ownerInfoView);

        introView = new TextView(context);
        introView.setTextColor(0xCCFFFFFF);
        introView.setSingleLine();
        introView.setEllipsize(TextUtils.TruncateAt.END);
        introView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canEdit) {
                    return;
                }
                // The dialog opens prefilled with the current description; only the action
                // button's handler below saves.
                final EditDialog dialog = AppContext.getInstance().showEditDialog(getContext(),
                        groupInfo.description,
                        null);
                dialog.setHint("修改圈子简介");
                dialog.getActionButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = dialog.getText();
                        // The model is updated and observers notified before the request is sent,
                        // so the header shows the new text right away; the soft keyboard is hidden
                        // before the dialog closes.
                        groupInfo.description = text;
                        groupInfo.notifyChanged();
                        bindData();
                        FansGroupManager.getInstance().updateDescription(
                                text,
                                groupInfo.groupId);

                        AppContext.getInstance().hideSoftInput();

                        dialog.dismiss();
                    }
                });
            }
        });
        applyTextShadow(introView);
        addView(introView);

        experienceView = new TextView(context);
        experienceView.setTextColor(Color.WHITE);
        experienceView.setTextSize(12);
        experienceView.setBackgroundResource(2131230902);
        experienceView.setGravity(Gravity.CENTER_VERTICAL);
        experienceView.setPadding(DisplayUtil.dpToPx(6), 0, DisplayUtil.dpToPx(6), 0);
        // Starts hidden; onLayout reserves its width only when visible, so while hidden the
        // content count starts at the name's left edge.
        experienceView.setVisibility(View.GONE);
        addView(experienceView);

        memberCountView = new TextView(context);
        memberCountView.setTextColor(Color.WHITE);
        memberCountView.setTextSize(12);
        memberCountView.setBackgroundResource(2131230902);
        memberCountView.setGravity(Gravity.CENTER_VERTICAL);
        memberCountView.setPadding(DisplayUtil.dpToPx(6), 0, DisplayUtil.dpToPx(6), 0);
        addView(memberCountView);

        contentCountView = new TextView(context);
        contentCountView.setTextColor(Color.WHITE);
        contentCountView.setTextSize(12);
        contentCountView.setBackgroundResource(2131230902);
        contentCountView.setGravity(Gravity.CENTER_VERTICAL);
        contentCountView.setPadding(DisplayUtil.dpToPx(6), 0, DisplayUtil.dpToPx(6), 0);
        addView(contentCountView);

        // The cover-change listener is registered only if edit rights were known at construction;
        // rights granted later by setAuditors do not add it.
        if (canEdit) {
            UserManager.getInstance().addBackgroundListener(new UserListeners.BackgroundListener() {
                @Override
                public void onChanged(String url) {
                    loadHeaderImage(url);
                }
            });
        }

        adminRow = new AdminRowView(context);
        adminRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isFastClick()) {
                    return;
                }

                if (!UserManager.getInstance().isLogined()) {
                    UserManager.getInstance().showLoginPage();
                    return;
                }

                EventTracker.getInstance().onEvent(context, "fanquan_timeline_admin_click");
                FansDetailLayout fansDetailLayout = new FansDetailLayout(getContext(), info);
                // When the detail page closes, observers are notified again if the group is still
                // not joined, and the auditor list is reloaded so the row's visibility, seats text
                // and canEdit reflect any change.
                AppContext.getInstance().pushPageWithCallback(fansDetailLayout, new PopupManager.PopupAdapterCallback() {
                    @Override
                    public void onClosed() {
                        super.onClosed();
                        if (!groupInfo.isRead) {
                            groupInfo.notifyChanged();
                        }
                        adminRow.loadAuditors();
                    }
                });
            }
        });
        addView(adminRow);
        // Kept hidden until loadAuditors decides; in offline mode no request is made, so it stays
        // hidden.
        adminRow.setVisibility(GONE);
        if (!AppContext.offlineMode) {
            adminRow.loadAuditors();
        }

        notifySwitch = new GroupOptionItemView(getContext(), 0);
        // Keeps the switch in step with role whenever the model notifies, for example after
        // reloadGroup copies new values in.
        groupInfo.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notifySwitch.setChecked(groupInfo.role == 1);
            }
        });
        notifySwitch.setChecked(groupInfo.role == 1);
        notifySwitch.setOnSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new state that already matches role sends nothing, so setChecked calls that
                // agree with the model, such as the observer's, do not trigger a request.
                if (groupInfo.role == (isChecked ? 1 : 0)) {
                    return;
                }

                // A nonzero result counts as failure; with role 0 and the switch turned on, result
                // 1 flips the switch back off on the UI thread while role stays 0.
                FansGroupManager.setSubscribe(groupInfo.groupId, isChecked, new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        if (result != 0) {
                            AppContext.getInstance().runOnUiThread(new DelayedTask() {
                                @Override
                                public void execute() {
                                    notifySwitch.setChecked(!notifySwitch.isSwitchOn());
                                }
                            });
                        } else {
                            // On success role is taken from the switch's current state (on gives
                            // 1, off gives 0); no notifyChanged follows, so observers are not
                            // told.
                            groupInfo.role = (notifySwitch.isSwitchOn() ? 1 : 0);
                        }
                    }
                });
            }
        });
        addView(notifySwitch);

        auditEntry = new GroupOptionItemView(getContext(), 1);
        auditEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the audit page for this group's id; the entry is only visible after
                // refreshAuditStatus found pending items.
                AuditPage page = new AuditPage(getContext(),groupInfo.groupId);
                AppContext.getInstance().pushPage(page);
            }
        });
        addView(auditEntry);
        auditEntry.setVisibility(GONE);

        // The switch is shown only on the first time this device opens the group; that visit
        // records the id so later visits hide it.
        if (isBrowsed()) {
            notifySwitch.setVisibility(View.GONE);
        } else {
            markBrowsed();
        }

        // Runs before bindData; for groups the user has not joined it returns at once and the
        // audit entry stays hidden.
        refreshAuditStatus();

        bindData();
    }

    /**
     * Loads the first page (offset 0) of the group's pending feeds; a non-empty list shows the
     * audit entry with its size as the badge and hides the switch, e.g. 3 items give a badge of 3.
     * An empty list changes nothing, so an entry already shown stays visible.
     */
    public void refreshAuditStatus() {
        if (!groupInfo.isRead) {
            return;
        }

        FeedDataManager.getInstance().loadUserFriendFeeds(groupInfo.groupId, 0, new FeedDataManager.FeedCallback() {
            @Override
            public void onSuccess(ArrayList<CardFeed> list, long lastTime) {
                int n = list.size();
                if (n > 0) {
                    auditEntry.setVisibility(VISIBLE);
                    auditEntry.setUnauditNum(n);

                    notifySwitch.setVisibility(GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // An empty failure message is ignored; any other is shown as a toast.
                if (JsonUtils.isEmpty(msg)) return;
                JsonUtils.showToast(getContext(), msg);
            }
        });
    }

    /**
     * Called only from the constructor and only when isBrowsed is false, so this class never
     * appends the same id twice; starting from an empty value, group 7 yields "7,".
     */
    private void markBrowsed() {
        String value = browsedGroups.getString();
        browsedGroups.set(value + groupInfo.groupId + ",");
    }

    private boolean isBrowsed() {
        String value = browsedGroups.getString();
        if (JsonUtils.isEmpty(value)) {
            return false;
        }

        // Each piece is compared whole with the group id; empty pieces, such as the one after the
        // trailing comma, are skipped.
        String[] sp = value.split(",");
        for (String str : sp) {
            if (JsonUtils.isEmpty(str)) continue;
            if (str.equals(groupInfo.groupId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached; onDetachedFromWindow unregisters, so picks made
        // while detached never reach messageEventBack.
        EventBus2.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus2.getInstance().unregister(this);
    }

    /**
     * Soft 2dp shadow offset 1dp, at about 20% black, so white text stays readable on bright
     * covers.
     */
    private void applyTextShadow(TextView textView) {
        textView.setShadowLayer(DisplayUtil.dpToPx(2), DisplayUtil.dpToPx(1), DisplayUtil.dpToPx(1), 0x33000000);
    }

    private boolean hasPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies the model into the views; called from the constructor, after intro or picture edits
     * and after reloadGroup, so it must stay safe to repeat. An empty avatar URL falls back to a
     * fixed default avatar URL, and an empty cover URL shows a bundled drawable instead of
     * loading.
     */
    private void bindData() {
        String backgroundUrl = groupInfo.backgroundUrl;
        String avatarUrl = groupInfo.avatarUrl;

        if (JsonUtils.isEmpty(avatarUrl)) {
            avatarUrl = "http://image.cdn.example/legoman/avatar/avatardefault_avatar.png";
        }

        if (JsonUtils.isEmpty(backgroundUrl)) {
            backgroundImage.setImageResource(2131231205);
        } else {
            loadHeaderImage(backgroundUrl);
        }

        loadAvatar(avatarUrl);

        String intro = groupInfo.description;
        // 如果 intro 为空
        if (intro.isEmpty()) {
            // description must not be null here, since isEmpty is called on it directly; an empty
            // one shows a placeholder sentence.
            introView.setText("这个圈子还没有简介");
        } else {
            introView.setText(intro);
        }

        // Member and content counts go through formatCount; a zero content count shows a
        // no-content label instead of a number.
        String memberCountText = "成员  " + formatCount(groupInfo.memberSize);
        memberCountView.setText(memberCountText);

        if (groupInfo.totalCount == 0) {
            contentCountView.setText("无内容~");
        } else {
            contentCountView.setText("内容 " + formatCount(groupInfo.totalCount) );
        }

        // Cleared on every bind; loadPoints below fills it again through setItemData.
        experienceView.setText("");

        // 如果有了 hostUser
        WaUserInfoModel host = groupInfo.hostUser;
        // Without a host user neither the owner info nor the experience points are loaded, so the
        // experience text stays empty.
        if (host == null) {
            return;
        }

        ownerInfoView.setData(host);

        // Points are requested only for groups whose kind is a positive user id; a null result
        // leaves the text empty.
        if (groupInfo.kind > 0) {
            FansGroupManager.getInstance().loadPoints(groupInfo.kind, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        return;
                    }
                    setItemData((GroupScore)result);
                }
            });
        }
    }

    /**
     * Shows the experience value with its label; called from bindData's points callback and from
     * setItemJSONData.
     */
    public void setItemData(GroupScore groupModel) {
        String text =  "经验值 "+groupModel.getExperience();
        experienceView.setText(text);
    }

    /**
     * Values above 10000 are divided by 10000 with integer division and shown with the
     * ten-thousand suffix: 25000 gives "2万", 10000 stays "10000", 9999 stays "9999".
     */
    public String formatCount(int n) {
        if (n > 10000) {
            n /= 10000;
            return n + "万";
        }
        return "" + n;
    }

    @Override
    public void messageEventBack(Object data) {
        if (!canEdit) return; // only a header that can edit takes the picked picture
        // The callback casts the event to SelectEvent: TYPE_POST_IMAGE stores the uploaded URL as
        // avatar, TYPE_COVER_IMAGE as cover; any other type changes no field but still notifies
        // and rebinds.
        FansGroupManager.getInstance().uploadImage(data, getContext(), groupInfo.groupId, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                int type = ((SelectEvent)data).type;

                if (type == WaPictureSelectActivity.TYPE_POST_IMAGE) {
                    groupInfo.avatarUrl = result;
                } else if (type == WaPictureSelectActivity.TYPE_COVER_IMAGE) {
                    groupInfo.backgroundUrl = result;
                }
                groupInfo.notifyChanged();
                bindData();
            }
        });
    }

    /**
     * Inner, non-static row showing the auditors' avatars, a seats-left text and an arrow; it
     * reads the outer sideMargin, groupInfo and adminRow, and writes remainAuditorCount and
     * canEdit.
     */
    public class AdminRowView extends ViewGroup {

        private TextView titleView;
        private AuditorListView auditorList;
        private TextView countView;
        private ImageView arrowIcon;
        private int rowHeight;

        public AdminRowView(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            rowHeight = DisplayUtil.dpToPx(44);

            titleView = new TextView(context);
            titleView.setText("管理员");
            titleView.setTextColor(0xFF424242);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextSize(14);
            addView(titleView);

            auditorList = new AuditorListView(context);
            addView(auditorList);

            countView = new TextView(context);
            countView.setTextSize(12);
            countView.setTextColor(0xFF808080);
            addView(countView);

            arrowIcon = new ImageView(context);
            arrowIcon.setImageResource(2131230851);
            addView(arrowIcon);
        }

        /**
         * Height is fixed at 44dp; the list gets what is left after the title, both side margins,
         * the count text, the arrow and 13dp. At width 1080 with title 120, margins 96, count 200,
         * arrow 30 and 39 for 13dp, the list gets 595.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = rowHeight;

            titleView.measure(0, 0);
            countView.measure(0,0);
            arrowIcon.measure(0,0);

            int listWidth = width - (titleView.getMeasuredWidth() + sideMargin * 2
                    + countView.getMeasuredWidth() + arrowIcon.getMeasuredWidth() + DisplayUtil.dpToPx(13));

            DisplayUtil.measureExactly(auditorList, listWidth, 0);
            setMeasuredDimension(width, height);
        }

        /**
         * The title and avatar list are placed left to right from sideMargin; the arrow and then
         * the count are placed right to left from the far edge, 3dp apart.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = sideMargin;
            int y = verticalOffset(titleView);

            DisplayUtil.layoutAt(titleView, x, y);
            x += titleView.getMeasuredWidth() + sideMargin;

            y = verticalOffset(auditorList);
            DisplayUtil.layoutAt(auditorList, x, y);

            x = getMeasuredWidth() - sideMargin - arrowIcon.getMeasuredWidth();
            y = verticalOffset(arrowIcon);
            DisplayUtil.layoutAt(arrowIcon, x, y);

            x -= countView.getMeasuredWidth() + DisplayUtil.dpToPx(3);
            y = verticalOffset(countView);
            DisplayUtil.layoutAt(countView, x, y);
        }

        /**
         * Centers a child vertically in the row; a child taller than the row gets a negative
         * offset.
         */
        private int verticalOffset(View view) {
            return (getMeasuredHeight() - view.getMeasuredHeight()) / 2;
        }

        /**
         * Fetches the group detail, collects the auditors, and from it sets the row's visibility,
         * the seats text and the avatar list; a null result leaves everything as it was.
         */
        private void loadAuditors () {
            FansGroupManager.getInstance().fetchDetail(groupInfo.groupId, new ResultCallback() {
                @Override
                public void onResult(Object oo) {
                    if(oo == null)
                        return;
                    JSONObject result = (JSONObject) oo;

                    if(result == null){
                        return;
                    }
                    ArrayList<WaUserInfoModel> model =  new ArrayList<>();
                    boolean isAuditor = false;
                    JSONArray arr = result.optJSONArray("auditors");

                    if(arr != null){
                        for (int i = 0; i < arr.length(); ++i) {
                            try {
                                JSONObject json = arr.getJSONObject(i);
                                // Any entry whose user id equals the current uid marks the user as
                                // auditor; a JSONException skips only that entry.
                                if(new WaUserInfoModel(json).getUserId() == AppUser.getUid()){
                                    isAuditor = true;
                                }
                                model.add(new WaUserInfoModel(json));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    JSONObject hostObj = result.optJSONObject("host");
                    // The row is hidden when the detail has a host with a non-null uid or the
                    // current user is an auditor; with no host and a non-auditor user it is shown.
                    if((hostObj != null && !hostObj.isNull("uid")) || isAuditor){
                        adminRow.setVisibility(GONE);
                    }else {
                        adminRow.setVisibility(VISIBLE);
                    }

                    remainAuditorCount = result.optInt("remain_auditor_count");

                    // A positive count shows how many places remain, e.g. 2 gives "还剩2个名额"; zero
                    // or less shows the seats-full text.
                    String inviteStr = remainAuditorCount > 0 ? "还剩" + remainAuditorCount + "个名额" : "位子已满";
                    countView.setText(inviteStr);

                    // setAuditors can also grant edit rights, so canEdit may change here after
                    // construction.
                    auditorList.setAuditors(model);
                    // The anonymous callback is not a View, so this resolves to the row itself;
                    // the new visibility and widths need a fresh measure pass.
                    requestLayout();
                }
            });
        }

        /**
         * Horizontal strip of 24dp circular auditor avatars spaced 8dp apart, clipped to the width
         * the row gives it.
         */
        class AuditorListView extends ViewGroup {

            private int avatarSize;
            private int avatarGap;

            public AuditorListView(Context context) {
                super(context);

                avatarSize = DisplayUtil.dpToPx(24);
                avatarGap = DisplayUtil.dpToPx(8);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = avatarSize;

                // Measures children until the next slot would not fit. At avatar 72px and gap 24px
                // on a 300px width: child 0 (192 ≤ 300), child 1 (288 ≤ 300), then child 2 is
                // measured and 384 > 300 stops the loop. Children past the stop are not measured
                // here, while onLayout still places every child one slot apart.
                for (int i = 0; i < getChildCount(); ++i) {
                    DisplayUtil.measureExactly(getChildAt(i), avatarSize, avatarSize);

                    if ((avatarSize + avatarGap) * (i+2) > width) {
                        break;
                    }
                }
                setMeasuredDimension(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int x = 0;
                int y= 0;
                for (int i =0; i < getChildCount(); ++i) {
                    DisplayUtil.layoutAt(getChildAt(i), x, y);
                    x += avatarSize + avatarGap;
                }
            }

            /**
             * Replaces all avatars with the new list in order; an empty list leaves the strip
             * empty. A match with the current uid sets the outer canEdit to true, and nothing here
             * sets it back to false.
             */
            public void setAuditors(ArrayList<WaUserInfoModel> list){
                removeAllViews();

                for (int i = 0; i < list.size(); i++) {
                    WaUserInfoModel userInfo = list.get(i);
                    if (userInfo.getUserId() == AppUser.getUid()) {
                        canEdit = true;
                    }
                    ImageView iv = new ImageView(getContext());
                    loadAvatarInto(userInfo.getAvatar(), iv);
                    addView(iv);
                }
            }

            /**
             * Clears the image of every avatar child; called from the outer recycleImages.
             */
            public void recycleAvatars() {
                for (int i =0; i < getChildCount(); ++i) {
                    View v = getChildAt(i);
                    if (v instanceof ImageView) {
                        GifImageUtils.clearImage(v);
                    }
                }
            }

            /**
             * A URL ending in the default jpeg name is swapped for the default avatar URL; url
             * must not be null, since endsWith is called on it. Loading stops when the context is
             * already destroyed.
             */
            private void loadAvatarInto(String url, ImageView imageView) {

                if (url.endsWith("default_avatar.jpeg")) {
                    url = "http://image.cdn.example/legoman/avatar/avatardefault_avatar.png";
                }

                if ( JsonUtils.isContextDestroyed(getContext())) {
                    return;
                }

                Glide.with(getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .transform(new BitmapTransformation[]{new BitmapTransformation(WaApplication.appContext) {
                            @Override
                            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                // Crops to a square of avatarSize, then rounds with a radius of
                                // half that size to get a circle; the intermediate square is
                                // recycled because only the rounded copy is returned.
                                Bitmap circleBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, avatarSize, avatarSize); //裁剪正方形
                                Bitmap icon = WaBitmapUtil.createRoundCornerIcon(circleBitmap, avatarSize, (avatarSize / 2), 0); //取圆形
                                circleBitmap.recycle();
                                return icon;
                            }

                            @Override
                            public String getId() {
                                // Glide uses this id to tell transformations apart in its cache,
                                // so it must differ from loadAvatar's id because the sizes differ.
                                return "avatar_fansgroup_header";
                            }
                        }})
                        .crossFade()
                        .into(imageView);
            }

        }
    }


    /**
     * Loads the cover as a bitmap into backgroundImage, showing the same bundled drawable used for
     * an empty cover URL while it loads.
     */
    private void loadHeaderImage(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(2131231205)
                .fitCenter()
                .into(backgroundImage);
    }

    /**
     * Empty URLs and destroyed contexts return without loading; otherwise the URL goes through
     * AppUtils.resolveUrl and is cropped to a 62dp circle the same way as the auditor avatars,
     * under its own cache id.
     */
    private void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if ( JsonUtils.isContextDestroyed(getContext())) {
            return;
        }

        url = AppUtils.resolveUrl(url);

        Glide.with(getContext())
                .load(url)
                .placeholder(2131231846)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new BitmapTransformation(this.getContext().getApplicationContext()) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        Bitmap circleBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, avatarSize, avatarSize); //裁剪正方形
                        Bitmap icon = WaBitmapUtil.createRoundCornerIcon(circleBitmap, avatarSize, (avatarSize / 2), 0); //取圆形
                        circleBitmap.recycle();
                        return icon;
                    }

                    @Override
                    public String getId() {
                        return "head_avatar_70";
                    }
                }}).into(avatarView);
    }

    /**
     * Clears the cover, the avatar and every auditor avatar in one call.
     */
    public void recycleImages() {
        GifImageUtils.clearImage(backgroundImage);
        GifImageUtils.clearImage(avatarView);
        adminRow.auditorList.recycleAvatars();
    }

    /**
     * The top band is always headerHeight tall, and each visible bottom row adds its height: at
     * density 3, a 570px band plus a 132px admin row gives 702 when the other two rows are hidden.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = headerHeight;

        DisplayUtil.measureExactly(backgroundImage, width, headerHeight);
        DisplayUtil.measureExactly(backgroundOverlay, width, headerHeight);
        DisplayUtil.measureExactly(avatarView, avatarSize, avatarSize);

        // The name may use at most the width minus 204dp, leaving room for the avatar on the left
        // and the owner info and chat button on the right; at width 1080 and density 3 that is
        // 468px.
        int specedWidth = width - DisplayUtil.dpToPx(204);
        nameView.measure(MeasureSpec.makeMeasureSpec(specedWidth, MeasureSpec.AT_MOST), 0);

        if (chatButton.getVisibility() == VISIBLE) {
            chatButton.measure(
                    MeasureSpec.makeMeasureSpec(DisplayUtil.dipToPx(90), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(DisplayUtil.dipToPx(22), MeasureSpec.EXACTLY));
        }

        ownerInfoView.measure(MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(100), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DisplayUtil.dipToPx(22), MeasureSpec.EXACTLY));
        DisplayUtil.measureExactly(introView, width - DisplayUtil.dpToPx(146), DisplayUtil.dpToPx(20));
        experienceView.measure(0, MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(18), MeasureSpec.EXACTLY));
        contentCountView.measure(0, MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(18), MeasureSpec.EXACTLY));
        memberCountView.measure(0, MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(18), MeasureSpec.EXACTLY));

        if (adminRow.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(adminRow, width, 0);
            height += adminRow.getMeasuredHeight();
        }

        if (notifySwitch.getVisibility() == VISIBLE) {
            // Gets the parent's width spec and an unspecified height, so the item chooses its own
            // height.
            notifySwitch.measure(widthMeasureSpec, 0);
            height += notifySwitch.getMeasuredHeight();
        }

        if (auditEntry.getVisibility() == VISIBLE) {
            auditEntry.measure(widthMeasureSpec, 0);
            height += auditEntry.getMeasuredHeight();
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The avatar sits at (16dp, 88dp); the name starts 12dp right of it and 7dp above its top, the
     * intro 6dp under the name, and the owner info right after the name's right edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(backgroundImage, 0,0);
        DisplayUtil.layoutAt(backgroundOverlay, 0,0);

        int x = DisplayUtil.dpToPx(16);
        int y = DisplayUtil.dpToPx(88);
        DisplayUtil.layoutAt(avatarView, x, y);

        x = avatarView.getRight() + DisplayUtil.dpToPx(12);
        y = avatarView.getTop() - DisplayUtil.dpToPx(7);
        DisplayUtil.layoutAt(nameView, x, y);

        if (chatButton.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(chatButton,
                    getMeasuredWidth() - DisplayUtil.dipToPx(16) - chatButton.getMeasuredWidth(),
                    avatarView.getTop() - DisplayUtil.dipToPx(6));
        }

        DisplayUtil.layoutAt(introView, nameView.getLeft(), nameView.getBottom() + DisplayUtil.dpToPx(6));

        DisplayUtil.layoutAt(ownerInfoView,
                nameView.getRight(),
                nameView.getTop() + DisplayUtil.dpToPx(2));

        x = nameView.getLeft();
        // This 10 is raw pixels, not dp, so the gap above the counters shrinks relative to the
        // text on denser screens.
        y = introView.getBottom() + 10;
        DisplayUtil.layoutAt(experienceView, x, y);
        if (experienceView.getVisibility() == VISIBLE) {
            x += experienceView.getMeasuredWidth() + DisplayUtil.dpToPx(8);
        }

        DisplayUtil.layoutAt(contentCountView, x, y);
        x += contentCountView.getMeasuredWidth() + DisplayUtil.dpToPx(8);
        DisplayUtil.layoutAt(memberCountView, x, y);

        // Bottom rows stack upward from the bottom edge: the audit entry lowest, then the switch,
        // then the admin row. They all land below the top band because onMeasure added their
        // heights.
        y = getMeasuredHeight();

        if (auditEntry.getVisibility() == VISIBLE) {
            y -= auditEntry.getMeasuredHeight();
            DisplayUtil.layoutAt(auditEntry, 0, y);
        }

        if (notifySwitch.getVisibility() == VISIBLE) {
            y -= notifySwitch.getMeasuredHeight();
            DisplayUtil.layoutAt(notifySwitch, 0, y);
        }

        if (adminRow.getVisibility() == VISIBLE) {
            y -= adminRow.getMeasuredHeight();
            DisplayUtil.layoutAt(adminRow, 0, y);
        }
    }
    /**
     * Fetches the group by id; an error or null model keeps the current data, otherwise the shared
     * model is overwritten in place, observers are notified and the views rebound.
     */
    public void reloadGroup() {
        FansGroupManager.getInstance().fetchGroupByUid(groupInfo.groupId, new DataCallback<FansGroupModel>() {
            @Override
            public void onResult(Exception error, FansGroupModel groupModel) {
                if (error != null || groupModel == null) {
                    return;
                }

                groupInfo.copyFrom(groupModel);
                groupInfo.notifyChanged();
                bindData();
            }
        });
    }

    /**
     * data must be a JSONObject; it is passed to the manager's onLoaded first, then parsed into
     * the score object whose experience value setItemData shows.
     */
    public void setItemJSONData(Object data) {
        JSONObject result = (JSONObject) data;
        FansGroupManager.getInstance().onLoaded(result);
        setItemData(FansGroupManager.getInstance().parseGroup(result));
    }

}
