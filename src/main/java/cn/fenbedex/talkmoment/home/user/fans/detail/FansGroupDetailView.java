/*
 * Stacks a group's detail sections from top to bottom: a founder header, a topics block, an
 * auditor panel, a member grid and the settings menu. Each visible section is measured and placed
 * at full width with an 8dp gap after it. setFansGroupModel pushes one FansGroupModel into every
 * section and decides which panels show. It must run before the header is clicked, because the
 * click handler reads groupModel. The auditor panel and the menu are linked through callbacks set
 * in the constructor, so joining or leaving as auditor in one updates the other.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.GroupMemberPanel;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.ManagerPanel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupEditDialog;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.PopupManager;
import unnamed.UserManager;

public class FansGroupDetailView extends FrameLayout {

    private GroupTopicsLayout infoView;
    private FounderInfoView headerView;
    private ManagerPanel joinMemberView;
    private GroupMemberPanel memberGridView;

    private FansGroupMenuView menuView;
    private FansGroupModel groupModel;
    /**
     * Gap added after each visible section except the menu; onMeasure and onLayout must add it at
     * the same points or children overlap.
     */
    private int spacing = DisplayUtil.dpToPx(8);
    /**
     * Optional task run after the current user leaves the auditor list; when null, nothing extra
     * happens.
     */
    private DelayedTask updateListener;

    public FansGroupDetailView(@NonNull final Context context) {
        super(context);

        headerView = new FounderInfoView(context);
        headerView.setBackgroundColor(Color.WHITE);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the host, or a user whose id is in the group's members, can open the
                // editor; for anyone else the click does nothing.
                if (groupModel.isCurrentUserHost() || groupModel.hasMember(UserManager.getInstance().getUserId())) {
                    FansGroupEditDialog content = new FansGroupEditDialog(context, groupModel);
                    AppContext.getUiDispatcher().showPopup(content, new PopupManager.PopupAdapterCallback() {
                        @Override
                        public void onDismiss() {
                            // Binding the same model again refreshes every section from whatever
                            // the dialog changed on it.
                            setFansGroupModel(groupModel);
                        }
                    });
                }
            }
        });
        addView(headerView);

        // Starts hidden, so onMeasure and onLayout skip it unless its visibility changes.
        infoView = new GroupTopicsLayout(context, false);
        infoView.setVisibility(GONE);
        addView(infoView);

        joinMemberView = new ManagerPanel(context);
        joinMemberView.setOnAddSelfListener(new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // menuView is assigned further down in this constructor, so this relies on the
                // panel not firing the callback until construction has finished.
                menuView.showExitAdminItem();
            }
        });

        addView(joinMemberView);

        memberGridView = new GroupMemberPanel(context);
        memberGridView.setBackgroundColor(Color.WHITE);
        addView(memberGridView);


        // Run by the menu after a successful group exit, so the auditor panel stops showing the
        // user as joined.
        menuView = new FansGroupMenuView(context, new FansGroupMenuView.ExitCallback() {
            @Override
            public void onExit() {
                // 取消加入状态
                joinMemberView.setJoin(false);
            }
        });
        menuView.setOnAuditorExitListener(new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // 从成员列表中移除
                joinMemberView.removeSelf();
                // The auditor panel is updated first, then the optional update task runs.
                if (updateListener != null)
                    updateListener.run();
            }
        });

        addView(menuView);

    }

    public void setFansGroupModel(FansGroupModel groupModel) {
        this.groupModel = groupModel;

        headerView.setFounder(groupModel.adminUser);
        headerView.bind(groupModel.groupName, groupModel.description, groupModel.avatarUrl, groupModel.memberSize);


        // A hosted group hides the auditor panel entirely; otherwise the panel receives the model,
        // join flag, id, name and auditor list before it is shown.
        if (groupModel.hasHost()) {
            joinMemberView.setVisibility(GONE);
        } else {
            joinMemberView.setModel(groupModel);
            joinMemberView.setJoin(groupModel.isRead);
            joinMemberView.setGroupId(groupModel.groupId);
            joinMemberView.setGroupName(groupModel.groupName);
            joinMemberView.setVisibility(VISIBLE);
            // Builds the auditor list from JSON; a null array gives an empty list, and entries
            // that cannot be read as objects are skipped, so the list can be shorter than the
            // array.
            ArrayList<WaUserInfoModel> auditors = new ArrayList<>();
            if (groupModel.auditors != null) {
                for (int i = 0; i < groupModel.auditors.length(); i++) {
                    try {
                        JSONObject user = groupModel.auditors.getJSONObject(i);
                        WaUserInfoModel model = new WaUserInfoModel(user);
                        auditors.add(model);
                    } catch (JSONException e) {
                    }
                }
            }
            joinMemberView.setMembers(auditors, groupModel.level);
        }

        // 普通群友列表
        if (groupModel.members == null || groupModel.members.length() == 0) {
            memberGridView.setVisibility(GONE);
        } else {
            memberGridView.setVisibility(VISIBLE);
            memberGridView.setModel(groupModel);
            memberGridView.setMembers(groupModel.members);
        }


        menuView.setGroupModel(groupModel);

        infoView.setGroupModel(this.groupModel);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the header avatar and both member panels once the view leaves the window.
        headerView.recycleAvatar();

        joinMemberView.release();

        memberGridView.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec whatever its mode; height is the sum of the visible
        // children plus the gaps.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        if (headerView.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(headerView, width, 0);
            height += headerView.getMeasuredHeight();
            height += spacing;
        }

        if (infoView.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(infoView, width, 0);
            height += infoView.getMeasuredHeight();
            height += spacing;
        }

        if (joinMemberView.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(joinMemberView, width, 0);
            height += joinMemberView.getMeasuredHeight();
            height += spacing;
        }

        if (memberGridView.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(memberGridView, width, 0);
            height += memberGridView.getMeasuredHeight();
            height += spacing;
        }

        // The menu is measured at the exact width with no height limit, so it takes its content
        // height; it is always counted and gets no trailing gap. Example: header 200px, grid
        // 300px, 8dp = 24px at 3x density, menu 400px gives 200+24+300+24+400 = 948px.
        menuView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        height += menuView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Repeats onMeasure's order and gap rules with measured heights, so any section added or
        // reordered must change both methods.
        int height = 0;

        if (headerView.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(headerView, 0, height);
            height += headerView.getMeasuredHeight();
            height += spacing;
        }

        if (infoView.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(infoView, 0, height);
            height += infoView.getMeasuredHeight();
            height += spacing;
        }

        if (joinMemberView.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(joinMemberView, 0, height);
            height += joinMemberView.getMeasuredHeight();
            height += spacing;
        }

        if (memberGridView.getVisibility() == VISIBLE) {
            DisplayUtil.layoutAt(memberGridView, 0, height);
            height += memberGridView.getMeasuredHeight();
            height += spacing;
        }

        // The menu is placed at the running offset, directly below the last visible section's gap.
        DisplayUtil.layoutAt(menuView, 0, height);
    }

    public void setJoined(boolean joined) {
        // Sets only the auditor panel's joined state; the model and the menu are left unchanged.
        this.joinMemberView.setJoin(joined);
    }

    public void setUpdateListener(DelayedTask updateListener) {
        this.updateListener = updateListener;
    }

}
