/*
 * Builds the group's settings list: a notification switch, invite, all-members and joined-groups
 * entries, a special-follow switch, a public switch with its code item, and exit-admin and
 * exit-group actions. The constructor creates every item and hides the role-dependent ones.
 * setGroupModel then sets titles, counts, visibility and switch listeners from the model's role
 * and visibility fields, and it must run before any item is clicked, since the handlers read
 * groupModel. Switch changes and exits go through FansGroupManager or HTTP requests, and their
 * callbacks write the outcome back into the shared FansGroupModel. onMeasure and onLayout stack
 * the visible items with a single 8dp gap before the two exit items.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.home.MenuItemView;
import cn.fenbedex.talkmoment.home.SwitchItemView;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.AllMembersPage;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.GroupMemberProvider;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.GroupUserLoader;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupShareView;
import cn.fenbedex.talkmoment.home.user.fansgroup.fansgrouplist.FansGroupListPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmDialog;
import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.InputDialog;
import unnamed.JsonUtils;
import unnamed.PopupDialog;
import unnamed.PopupManager;
import unnamed.ThrottledClickListener;

public class FansGroupMenuView extends FrameLayout {

    public FansGroupModel groupModel;
    private MenuItemView visibilityCodeItem;
    private MenuItemView inviteItem;
    private MenuItemView allMembersItem;
    private MenuItemView groupListItem;
    private SwitchItemView publicItem;
    private MenuItemView exitGroupItem;
    private MenuItemView exitAdminItem;

    private SwitchItemView notifyItem;

    private SwitchItemView specialFollowItem;
    private ResultCallback exitListener;

    /**
     * When false, uploadPublicState sends nothing; the response handler sets it back to true.
     */
    public boolean syncEnabled = true;

    /**
     * Text pre-filled into the code dialog; it is cleared after a successful upload and holds the
     * last attempted code after a failure, so a retry starts from it.
     */
    private String visibilityCode = "";

    /**
     * True while the public switch is flipped back after a rejected change.
     */
    private boolean revertingPublicSwitch = false;

    /**
     * Run after a successful group exit, before the page is closed.
     */
    public ExitCallback callback;

    interface ExitCallback {
        void onExit();
    }

    public FansGroupMenuView(@NonNull final Context context, ExitCallback callback) {
        super(context);

        this.callback = callback;

        // Added through addItem, which gives it MATCH_PARENT width params; the other items use
        // plain addView.
        notifyItem = new SwitchItemView(getContext(), "接收新内容通知");
        addItem(notifyItem);

        inviteItem = new MenuItemView(getContext(), "邀请成员");
        inviteItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                FansGroupShareView shareView = new FansGroupShareView(context);
                shareView.setFansGroupShareModel(groupModel);
                AppContext.getUiDispatcher().showPopup(shareView, new PopupManager.PopupAdapterCallback());
            }
        });
        addView(inviteItem);

        allMembersItem = new MenuItemView(getContext(), "全体成员");
        allMembersItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AllMembersPage view = new AllMembersPage(context, "全体成员");
                view.setProvider(new GroupMemberProvider(groupModel.groupId));
                AppContext.getUiDispatcher().showPopup(view, new PopupManager.PopupAdapterCallback());
            }
        });
        addView(allMembersItem);

        // Its title and click target are set in setGroupModel, which picks the title by the
        // viewer's role.
        groupListItem = new MenuItemView(getContext(), "");
        addView(groupListItem);

        specialFollowItem = new SwitchItemView(getContext(), "特别关注");
        // The special-follow, public and code items start hidden; setGroupModel reveals them
        // depending on the viewer's role and the group's privacy.
        specialFollowItem.setVisibility(GONE);
        addView(specialFollowItem);

        publicItem = new SwitchItemView(getContext(), "公开圈子");
        publicItem.setVisibility(GONE);
        addView(publicItem);

        visibilityCodeItem = new MenuItemView(getContext(), "设置暗号");
        visibilityCodeItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showVisibilityCodeDialog();
            }
        });
        visibilityCodeItem.setVisibility(GONE);
        addView(visibilityCodeItem);

        exitAdminItem = new MenuItemView(getContext(), "退出管理员");
        exitAdminItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // Ignores clicks that arrive before a model is bound.
                if (groupModel == null) return;

                final ConfirmDialog confirmDialog = AppContext.getUiDispatcher().showConfirm("确认退出管理员吗?", null);
                confirmDialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {

                        // A null result means the request failed and nothing changes. Otherwise
                        // the group is marked not searchable, the user is removed from the
                        // auditors, the favourite is cleared and the detail view is told through
                        // exitListener.
                        FansGroupManager.leaveAuditor(groupModel.groupId, new ResultCallback() {
                            @Override
                            public void onResult(Object object) {
                                if (object == null) return;

                                exitAdminItem.setVisibility(GONE);
                                JsonUtils.showToast(getContext(), "退出成功");
                                groupModel.isSearchable = false;

                                removeSelfFromMembers();

                                FansGroupManager.getInstance().setFavorite(groupModel.groupId, false);

                                if (exitListener != null)
                                    exitListener.onResult(null);
                            }
                        });

                        // The dialog closes as soon as the request is sent, not when the reply
                        // arrives.
                        confirmDialog.dismiss();
                    }
                });
            }
        });
        exitAdminItem.setVisibility(GONE);
        addView(exitAdminItem);

        exitGroupItem = new MenuItemView(getContext(), "退出圈子");
        exitGroupItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                if (groupModel == null) return;

                final ConfirmDialog confirmDialog = AppContext.getUiDispatcher().showConfirm("确认退出圈子吗?", null);
                confirmDialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {

                        // On a non-null result the group is marked unread and the user is removed
                        // from the auditors. The auditor panel is told through callback, the
                        // favourite is cleared, the page is closed and the model's observers are
                        // notified.
                        FansGroupManager.getInstance().leaveGroup(groupModel.groupId, new ResultCallback() {
                            @Override
                            public void onResult(Object object) {
                                if (object == null) return;

                                JsonUtils.showToast(getContext(), "退出成功");
                                groupModel.isRead = false;

                                removeSelfFromMembers();

                                callback.onExit();

                                FansGroupManager.getInstance().setFavorite(groupModel.groupId, false);
                                AppContext.getUiDispatcher().closeCurrentPage();

                                groupModel.notifyChanged();
                            }
                        });

                        // Dismissed right after the request is sent, as with the admin exit.
                        confirmDialog.dismiss();
                    }
                });
            }
        });
        addView(exitGroupItem);

    }

    /**
     * Rebuilds the auditor array without entries whose uid equals the current user's; entries that
     * fail to read as objects are dropped too. The model is replaced only when the length changed.
     * Example: three readable auditors with the user among them become an array of two.
     */
    private void removeSelfFromMembers() {
        // 从成员列表中移除
        JSONArray remainAuditors = new JSONArray();
        JSONArray auditors = groupModel.auditors;
        for (int i = 0; i < auditors.length(); i++) {
            try {
                JSONObject auditor = auditors.getJSONObject(i);
                int ui = auditor.optInt("uid");
                if (ui == AppUser.getUid())
                    continue;
                remainAuditors.put(auditor);
            } catch (JSONException e) {
            }
        }

        if (remainAuditors.length() == groupModel.auditors.length())
            return;

        groupModel.auditors = remainAuditors;
    }

    public void setGroupModel(FansGroupModel model) {
        this.groupModel = model;
        final String listTitle;
        // The viewer's own groups get a "my groups" title; anyone else's get a "their groups"
        // title. The click handler captures the title.
        if (this.groupModel.isCurrentUserHost()) {
            listTitle = "我加入的圈子";
            groupListItem.setName(listTitle);
        } else {
            listTitle = "TA加入的圈子";
            groupListItem.setName(listTitle);
        }
        groupListItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // 查看群列表
                FansGroupListPage page = new FansGroupListPage(getContext(), listTitle);
                // Loads the joined groups of the host's uid; optLong yields 0 when hostInfo has no
                // uid.
                page.setProvider(new GroupUserLoader(groupModel.hostInfo.optLong("uid")));
                AppContext.getUiDispatcher().showPopup(page, new PopupManager.PopupAdapterCallback());
            }
        });
        // A role of 1 means notifications are on.
        notifyItem.setChecked(this.groupModel.role == 1);
        notifyItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                // Skips changes that already match the role. This also stops the programmatic
                // revert below from sending a second request: with role 0, a failed turn-on resets
                // the switch to false, and 0 == 0 returns here.
                if (groupModel.role == (isChecked ? 1 : 0))
                    return;

                FansGroupManager.setSubscribe(groupModel.groupId, isChecked, new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer object) {
                        // A non-zero reply means failure, so the switch is flipped back in a
                        // posted task. On 0 the role is taken from the switch's current state and
                        // observers are notified.
                        if (object != 0) {
                            AppContext.getUiDispatcher().postTask(new DelayedTask() {
                                @Override
                                public void execute() {
                                    notifyItem.setChecked(!notifyItem.getSwitch().isChecked());
                                }
                            });
                        } else {
                            groupModel.role = notifyItem.getSwitch().isChecked() ? 1 : 0;
                            groupModel.notifyObservers();
                        }
                    }
                });
            }
        });

        // Only an auditor or the host sees the public switch and may change it.
        if (groupModel.isCurrentUserAuditor() || groupModel.isCurrentUserHost()) {
            publicItem.setVisibility(VISIBLE);
            publicItem.setChecked(!groupModel.isPrivate());
            publicItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                    // Ignores the change event caused by reverting the switch after a failed
                    // upload.
                    if (revertingPublicSwitch) return;

                    String content = "";
                    if (!isChecked) {
                        content = "不公开圈子，该圈子无法被搜索和推荐";
                    } else {
                        content = "公开圈子，该圈子可以被搜索和推荐";
                    }

                    final ConfirmDialog confirmDialog = AppContext.getUiDispatcher().showConfirm(content, new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            if (!isChecked) {
                                showVisibilityCodeDialog();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                    // The action button is given its own listener, which opens the code dialog
                    // when going private and then dismisses.
                    confirmDialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            if (!isChecked) {
                                showVisibilityCodeDialog();
                            }
                            confirmDialog.dismiss();
                        }
                    });

                    // The request is sent at once, without waiting for the dialog's answer; the
                    // dialog only offers code entry when going private.
                    uploadPublicState(isChecked);
                }
            });

            // The code item shows only for private groups, and only inside this auditor-or-host
            // branch.
            if (groupModel.isPrivate()) {
                this.visibilityCodeItem.setVisibility(VISIBLE);
            } else {
                this.visibilityCodeItem.setVisibility(GONE);
            }
        }

        // The exit-group item shows only when isRead is set and the viewer is not the host.
        if (this.groupModel.isRead) {
            // 如果是群主，不显示退出按钮
            if (this.groupModel.isCurrentUserHost())
                exitGroupItem.setVisibility(GONE);
            else
                exitGroupItem.setVisibility(VISIBLE);
        } else {
            exitGroupItem.setVisibility(GONE);
        }


        // Shown when the current uid is among the members; nothing in this method hides it again,
        // so it stays visible across rebinds.
        if (this.groupModel.hasMember(AppUser.getUid())) {
            exitAdminItem.setVisibility(VISIBLE);
        }

        // The host never sees special follow. For others the switch starts from isJoined.
        if (!groupModel.isCurrentUserHost()) {
            specialFollowItem.setVisibility(VISIBLE);
            specialFollowItem.setChecked(groupModel.isJoined);

            specialFollowItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // 上传服务器
                    FansGroupManager.getInstance().setUserTop(
                            groupModel.isJoined,
                            groupModel.groupId,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object object) {
                                    if (object == null) return;

                                    FansGroupManager.getInstance().setLoading(true);

                                    String message;
                                    if (groupModel.isJoined) {
                                        message = "取消特别关注成功";
                                    } else {
                                        message = "特别关注成功";
                                    }
                                    groupModel.isJoined = !groupModel.isJoined;
                                    JsonUtils.showToast(getContext(), message);
                                }
                            }
                    );
                }
            });
        }

        // For hosted groups each list entry shows only if its visibility is PUBLIC or the viewer
        // is the host. Each call creates a new count label as the entry's add-on.
        if (groupModel.hasHost()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if ("PUBLIC".equals(groupModel.membersVisibility) || groupModel.isCurrentUserHost()) {
                allMembersItem.setVisibility(VISIBLE);
                TextView count = new TextView(getContext());
                count.setText(String.valueOf(groupModel.memberSize));
                count.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.LayoutParams) params));
                allMembersItem.setAddOn(count);
                allMembersItem.postInvalidate();
            } else {
                allMembersItem.setVisibility(GONE);
            }

            if ("PUBLIC".equals(groupModel.joinedVisibility) || groupModel.isCurrentUserHost()) {
                groupListItem.setVisibility(VISIBLE);
                TextView count = new TextView(getContext());
                // The joined-groups count uses memberCount, while the all-members count above uses
                // memberSize.
                count.setText(String.valueOf(groupModel.memberCount));
                count.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.LayoutParams) params));
                groupListItem.setAddOn(count);
                groupListItem.postInvalidate();
            } else {
                groupListItem.setVisibility(GONE);
            }
        } else {
            // Groups without a host always show all members and never show the joined-groups
            // entry.
            allMembersItem.setVisibility(VISIBLE);
            groupListItem.setVisibility(GONE);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec; height sums the visible items in the same order onLayout
        // places them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        if (notifyItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(notifyItem, width, 0);
            height += notifyItem.getMeasuredHeight();
        }

        if (inviteItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(inviteItem, width, 0);
            height += inviteItem.getMeasuredHeight();
        }

        if (allMembersItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(allMembersItem, width, 0);
            height += allMembersItem.getMeasuredHeight();
        }

        if (groupListItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(groupListItem, width, 0);
            height += groupListItem.getMeasuredHeight();
        }

        if (publicItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(publicItem, width, 0);
            height += publicItem.getMeasuredHeight();
        }

        if (specialFollowItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(specialFollowItem, width, 0);
            height += specialFollowItem.getMeasuredHeight();
        }

        if (visibilityCodeItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(visibilityCodeItem, width, 0);
            height += visibilityCodeItem.getMeasuredHeight();
        }


        // The 8dp gap is added even when both exit items are hidden. Example: three visible 48px
        // rows at 3x density give 3*144 + 24 = 456px.
        height += DisplayUtil.dpToPx(8);

        if (exitAdminItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(exitAdminItem, width, 0);
            height += exitAdminItem.getMeasuredHeight();
        }

        if (exitGroupItem.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(exitGroupItem, width, 0);
            height += exitGroupItem.getMeasuredHeight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = 0;

        if (notifyItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(notifyItem, 0, offset);
            offset += notifyItem.getMeasuredHeight();
        }

        if (inviteItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(inviteItem, 0, offset);
            offset += inviteItem.getMeasuredHeight();
        }

        if (allMembersItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(allMembersItem, 0, offset);
            offset += allMembersItem.getMeasuredHeight();
        }

        if (groupListItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(groupListItem, 0, offset);
            offset += groupListItem.getMeasuredHeight();
        }

        if (publicItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(publicItem, 0, offset);
            offset += publicItem.getMeasuredHeight();
        }

        if (specialFollowItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(specialFollowItem, 0, offset);
            offset += specialFollowItem.getMeasuredHeight();
        }

        if (visibilityCodeItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(visibilityCodeItem, 0, offset);
            offset += visibilityCodeItem.getMeasuredHeight();
        }


        // Must match the gap in onMeasure so the exit items land inside the measured height.
        offset += DisplayUtil.dpToPx(8);

        if (exitAdminItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(exitAdminItem, 0, offset);
            offset += exitAdminItem.getMeasuredHeight();
        }

        if (exitGroupItem.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(exitGroupItem, 0, offset);
        }
    }

    public void addItem(View view) {
        addItem(view, false);
    }

    public void addItem(View view, boolean topSeparator) {
        // Items get full width; passing topSeparator as true adds an 8dp bottom margin.
        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (topSeparator)
            p.bottomMargin = DisplayUtil.dpToPx(8);
        addView(view, p);
    }

    private void showVisibilityCodeItem() {
        // Creates and adds the item only if the field is null; the constructor normally creates it
        // already.
        if (visibilityCodeItem == null) {
            visibilityCodeItem = new MenuItemView(getContext(), "设置暗号");
            visibilityCodeItem.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    showVisibilityCodeDialog();
                }
            });
            addView(visibilityCodeItem);
        }
        visibilityCodeItem.setVisibility(VISIBLE);
    }

    private void hideVisibilityCodeItem() {
        if (visibilityCodeItem == null) {
            return;
        }
        visibilityCodeItem.setVisibility(GONE);
    }

    private void showVisibilityCodeDialog() {
        // Pre-filled with the last failed code, or empty after a success; input is capitalised as
        // typed.
        final InputDialog dialog = AppContext.getUiDispatcher().showInputDialog(getContext(), visibilityCode, "设置暗号", null);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        dialog.getActionButton().setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String visibilityCode = dialog.getText();
                // A blank entry shows a toast and leaves the dialog open; otherwise the code is
                // uploaded and the dialog closes without waiting for the reply.
                if (JsonUtils.isBlank(visibilityCode)) {
                    JsonUtils.showToast(getContext(), "暗号不能为空");
                } else {
                    uploadVisibilityCode(visibilityCode);
                    dialog.dismiss();
                }
            }
        });
    }

    private void uploadVisibilityCode(final String code) {
        String url = "https://api.chat.example/group/visibility/code/put";

        // Only the code is URL-encoded; uid and group id go into the query as they are.
        url += "?uid=" + AppUser.getUid() +
                "&group=" + this.groupModel.groupId +
                "&visibility_code=" + Uri.encode(code);
        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception error, String result) {
                // Success is read only from the response body; the error argument is not checked.
                if (JsonUtils.isSuccess(result)) {
                    // 暗号设置成功
                    JsonUtils.showToast(getContext(), "暗号设置成功");
                    visibilityCode = "";
                } else {
                    // 暗号设置失败
                    visibilityCode = code;
                    JsonUtils.showToast(getContext(), "暗号设置失败，请重新设置");
                }
            }
        });
    }

    private void uploadPublicState(final boolean isPublic) {

        if (!syncEnabled) {
            return;
        }

        // The switch state maps to the PUBLIC or PRIVATE value that the request sends.
        String visibility = isPublic ? "PUBLIC" : "PRIVATE";

        String url = "https://api.chat.example/group/visibility/put";
        url += "?uid=" + AppUser.getUid() +
                "&group=" + this.groupModel.groupId +
                "&visibility=" + visibility;

        HttpHelper.get(url, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception error, String result) {

                syncEnabled = true;

                boolean isPublic_ = isPublic;

                // On failure the switch is reverted with the flag set, so its listener neither
                // reopens the dialog nor uploads again. On success the code item follows the new
                // state.
                if (!JsonUtils.isSuccess(result)) {
                    revertingPublicSwitch = true;
                    publicItem.setChecked(!isPublic);
                    revertingPublicSwitch = false;
                    isPublic_ = !isPublic;
                } else {
                    publicItem.setChecked(isPublic);
                    if (!isPublic) {
                        showVisibilityCodeItem();
                    } else {
                        hideVisibilityCodeItem();
                    }
                }

                // visibleState records the final state. Example: a failed switch to private leaves
                // the switch on and visibleState set to "PUBLIC".
                if (isPublic_) {
                    groupModel.visibleState = "PUBLIC";
                } else {
                    groupModel.visibleState = "PRIVATE";
                }
            }
        });
    }

    public void setOnAuditorExitListener(ResultCallback onAuditorExitListener) {

        this.exitListener = onAuditorExitListener;
    }

    public void showExitAdminItem() {
        // Called when the auditor panel reports the user added as auditor, so the exit option
        // appears without a rebind.
        this.exitAdminItem.setVisibility(VISIBLE);
    }

}
