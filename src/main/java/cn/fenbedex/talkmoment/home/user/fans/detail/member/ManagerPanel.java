/*
 * Shows a group's administrators in a five-column grid under a title, with an instruction button
 * that opens a help page. It also lets the current user claim or apply for an admin slot.
 * setMembers builds models from the admin list, flags the first admin with superFlag, appends
 * placeholder slots, and swaps them into the adapter on a posted task. Grid actions arrive through
 * one MemberActionListener: 0 asks to become admin, 1 opens a profile, and 2 confirms and then
 * removes an admin. setGroupId, setGroupName and setJoin should be called first, since the
 * requests and messages read those fields.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.home.user.fans.detail.BoldTitleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;
import cn.fenbedex.talkmoment.widget.OptionListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmDialog;
import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.Releasable;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;

public class ManagerPanel extends FrameLayout implements Releasable {
    private BoldTitleView titleView;
    private TagInstructionView addButton;
    private WaMemberGridLayout memberGrid;
    private int padding;
    private String groupId;
    private String groupName;
    private FansGroupModel group;
    /**
     * Caches the grid's adapter once. isSelfInList, addSelfToList and removeSelf all search and
     * edit it.
     */
    private WaRecycleAdapter adapter;
    /**
     * Called with null only when addSelfToList replaces an open slot with the current user. It is
     * not called when the user is appended at the end.
     */
    private ResultCallback addSelfListener;
    /**
     * Set through setJoin. While false, addAuditor stops with a prompt to join first.
     */
    private boolean joined;


    public ManagerPanel(@NonNull final Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        padding = DisplayUtil.dpToPx(16);
        titleView = new BoldTitleView(context);
        titleView.setText("管理员");
        addView(titleView);

        addButton = new TagInstructionView(context);
        addButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppContext.getUiDispatcher().openUrl("http://www.app-host.example/managerInstruct", null);

            }
        });
        addView(addButton);
        MemberActionListener l = new MemberActionListener() {
            @Override
            public void onAction(int action, Object data) {
                switch (action) {
                    case 0:// 请求成为管理员
                        // For action 0, data is the placeholder slot's role, which later selects
                        // the message shown in addAuditor.
                        int role = ((Integer)data).intValue();
                        addAuditor(role);
                        break;
                    case 1:// click avatar
                        int uid = (Integer) data;
                        ProfileNavigator.openProfile(getContext(), uid);
                        break;
                    case 2:
                        // 删除
                        final int userId = (int) data;
                        // The confirmation list has one entry, at index 0. Only choosing it sends
                        // the request, and groupId is read from the field at that moment.
                        OptionListView optionListView = new OptionListView(getContext());
                        optionListView.setList(new String[]{
                                "确认删除该管理员吗？"
                        });

                        optionListView.setSelectListener(new OptionListView.OnSelectListener() {
                            @Override
                            public void onSelect(int index, String content) {
                                if (index == 0) {
                                    removeAuditor(groupId,userId);
                                }
                            }
                        });

                        optionListView.show();

                        break;
                }


            }
        };
        memberGrid = new WaMemberGridLayout(context, l);
        addView(memberGrid);
        adapter = memberGrid.getAdapter();

    }

    private void removeAuditor(String groupId, int userId) {
        JSONObject obj = new JSONObject();
        try {
            // The body carries the group id and the admin's uid. A successful response only shows
            // a toast and leaves the grid unchanged.
            obj.put("group", groupId);
            obj.put("auditor_uid", userId);

            HttpHelper.post2("https://chatbot.api.app-host.example/group/auditor/leave", obj.toString(), new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(Exception e, String result) {
                    // A failed or refused response ends with a retry message.
                    if (!JsonUtils.isSuccess(result)) {
                        JsonUtils.showToast(getContext(), "请稍后重试");
                        return;
                    }

                    JsonUtils.showToast(getContext(), "删除成功~~");

                }
            });

        } catch (JSONException e) {
        }
    }

    private boolean isSelfInList() {
        // Walks every adapter item and compares its userId with the id from UserManager. It
        // returns true on the first match.
        Iterator iterator = adapter.iterator();
        while (iterator.hasNext()) {
            MemberModel next = (MemberModel) iterator.next();
            if (next.userId == UserManager.getInstance().getUserId()) {
                return true;
            }
        }

        return false;
    }


    private void addAuditor(final int role) {
        // Checks run in order: membership first, then whether the user already holds a slot. Only
        // after both pass is the request sent.
        if (!joined) {
            JsonUtils.showToast(getContext(), "请先加入圈子~");
            return;
        }
        if (isSelfInList()) {
            JsonUtils.showToast(getContext(), "你已经是管理员了~");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("group", groupId);
            obj.put("auditor_uid", AppUser.getUserId());

            HttpHelper.post2("https://chatbot.api.app-host.example/group/auditor/add", obj.toString(), new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(Exception e, String result) {
                    // Errors come in two layers. A transport failure or a nonzero err_no shows a
                    // retry toast, while a nonzero err_code inside result shows the server's
                    // err_msg.
                    if (e != null || result == null) {
                        JsonUtils.showToast(getContext(), "请稍后重试");
                        return;
                    }

                    try {
                        JSONObject o = new JSONObject(result);
                        JSONObject res = o.getInt("err_no") == 0 ? o.getJSONObject("result") : null;

                        if (res == null) {
                            JsonUtils.showToast(getContext(), "请稍后重试");
                            return;
                        }

                        if (res.optInt("err_code") != 0) {
                            JsonUtils.showToast(getContext(), res.getString("err_msg"));

                            return;
                        }

                        String msg = "恭喜你成为" + groupName + "圈子的管理员，获得圈子投稿的PICK权限";
                        String btnText = "知道了";

                        // Role 2, the waiting slot, shows the application message and leaves the
                        // grid unchanged. Any other role shows the confirmation message and
                        // inserts the user through addSelfToList.
                        if(role == 2){
                            msg = "已申请成为" + groupName + "圈子的管理员，我们采取积分末位淘汰制，请耐心等待哦～";
                            btnText = "耐心等待";
                        }else{
                            addSelfToList();
                        }


                        // The message goes through the dispatcher's current dialog. With no dialog
                        // the success is silent, although the grid may already have changed.
                        ConfirmDialog currentDialog = AppContext.getUiDispatcher().getCurrentDialog();
                        if (currentDialog == null) {
                            return;
                        }

                        currentDialog.setMessage(msg).setActionText(btnText).show();

                    } catch (JSONException e1) {
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    // puts the current user into the first open slot, or appends it when there is none
    private void addSelfToList() {
        MemberModel selfModel = new MemberModel();
        selfModel.userId = UserManager.getInstance().getUserId();
        selfModel.avatar = UserManager.getInstance().getAvatarUrl();
        selfModel.nickName = UserManager.getInstance().getNickname();

        Iterator iterator = adapter.iterator();
        MemberModel actionModel = null;
        int actionPosition = 0;
        while (iterator.hasNext()) {
            MemberModel next = (MemberModel) iterator.next();
            // role 1 marks an open slot, and the search stops at the first one.
            if (next.role == 1) {
                actionModel = next;
                break;
            }

        }
        if (actionModel == null) {
            adapter.add(selfModel);
        } else {
            // The index is taken before removal, so the user lands exactly where the slot was.
            // Example: admins A and B plus slots at indexes 2 and 3 put the user at index 2.
            actionPosition = adapter.indexOf(actionModel);
            adapter.remove(actionModel);

            // Index 0 is the lead position, so it gets the superFlag badge like the first admin
            // from setMembers.
            if (actionPosition == 0) {
                selfModel.superFlag = true;
            }

            adapter.add(actionPosition,selfModel);
            // The group is marked as favorite and the listener is called only on this
            // slot-replacing path.
            FansGroupManager.getInstance().setFavorite(groupId,true);

            if (addSelfListener != null){
                addSelfListener.onResult(null);
            }
        }
    }

    /**
     * Removes the first item whose userId matches AppUser's id. It does nothing when the user is
     * not in the grid.
     */
    public void removeSelf() {
        MemberModel selfModel = null ;
        Iterator iterator = adapter.iterator();
        while (iterator.hasNext()) {
            MemberModel next = (MemberModel) iterator.next();
            if (next.userId == AppUser.getUserId()) {
                selfModel = next;
                break;
            }

        }
        if (selfModel != null){
            adapter.remove(selfModel);
        }

    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;

    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Rebuilds the grid with the admins from list in order, the first with superFlag, followed by
     * placeholders. A count of 0 adds one role-2 waiting slot, while count n adds n role-1 open
     * slots. Example: 2 admins and count 3 give 5 items, one full grid row. A null list gives
     * placeholders only.
     */
    public void setMembers(ArrayList<WaUserInfoModel> list,int count) {
        final ArrayList<MemberModel> memberModels = new ArrayList<>();
        if (list != null){

            int i = 0;
            for (WaUserInfoModel model : list) {
                MemberModel memberModel = new MemberModel();
                memberModel.avatar = model.getAvatar();
                memberModel.nickName = model.getNickName();
                memberModel.userId = model.getUserId();

                if (i == 0){
                    memberModel.superFlag = true;
                }

                i++;

                memberModels.add(memberModel);
            }

        }
        if (count == 0) {
            MemberModel model = new MemberModel();
            model.role = 2;
            memberModels.add(model);
        } else {
            for (int i = 0; i < count; i++) {
                MemberModel model = new MemberModel();
                model.role = 1;
                memberModels.add(model);
            }
        }
        // The adapter is replaced in a task posted to the UI dispatcher, so the new items appear
        // only after this call returns.
        AppContext.getUiDispatcher().post(new DelayedTask() {
            @Override
            public void execute() {
                adapter.clear();
                adapter.addAll(memberModels);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        addButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        memberGrid.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        // Height counts the title, the grid and three paddings. The instruction button sits on the
        // title row and adds no height.
        setMeasuredDimension(measureWidth, titleView.getMeasuredHeight() + memberGrid.getMeasuredHeight() + padding + padding + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int baseY = padding;
        DisplayUtil.layoutAt(titleView, 0, padding);
        // The button is top-aligned with the title at padding and placed 16dp from the right edge.
        DisplayUtil.layoutAt(addButton, getMeasuredWidth() - addButton.getMeasuredWidth() - padding, padding);
        baseY = baseY + titleView.getMeasuredHeight() + padding;
        DisplayUtil.layoutAt(memberGrid, 0, baseY);
    }

    public void setJoin(boolean join) {
        this.joined = join;
    }

    @Override
    public void release() {
        memberGrid.release();
    }

    public void setModel(FansGroupModel model) {
        group = model;
    }

    public void setOnAddSelfListener(ResultCallback callback){
        addSelfListener = callback;
    }
}
