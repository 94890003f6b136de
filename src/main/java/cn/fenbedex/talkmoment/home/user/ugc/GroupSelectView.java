package cn.fenbedex.talkmoment.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Callback;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import java.util.ArrayList;

import unnamed.DisplayUtil;

/**
 * Picker of the groups the user has joined: a header view, then one checkable row
 * (WaShareToGroupView.ShareItem) per group. Checking a row calls selectCallback, unchecking it
 * unselectCallback; the placeholder text shows while there is no group to pick.
 */
public class GroupSelectView extends ScrollView {

    private LinearLayout content;
    private View header;
    private TextView placeholderView;
    private final ArrayList<FansGroupModel> selected = new ArrayList<>();
    private final ArrayList<WaShareToGroupView.ShareItem> items = new ArrayList<>();
    private final Callback<FansGroupModel> selectCallback;
    private final Callback<FansGroupModel> unselectCallback;

    public GroupSelectView(Context context, String placeholder, Callback<FansGroupModel> selectCallback,
            Callback<FansGroupModel> unselectCallback) {
        super(context);
        this.selectCallback = selectCallback;
        this.unselectCallback = unselectCallback;
        setBackgroundColor(Color.WHITE);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);

        placeholderView = new TextView(context);
        placeholderView.setText(placeholder);
        placeholderView.setTextColor(0xff808080);
        placeholderView.setGravity(Gravity.CENTER);
        placeholderView.setPadding(0, DisplayUtil.dpToPx(24), 0, DisplayUtil.dpToPx(24));
        content.addView(placeholderView);

        FansGroupManager.getInstance().loadGroups(new FansGroupManager.GroupListListener() {
            public void onOwnerGroup(FansGroupModel g) {
            }

            public void onTopGroups(ArrayList<FansGroupModel> list) {
            }

            public void onMemberGroups(ArrayList<FansGroupModel> list) {
            }

            public void onOtherGroups(ArrayList<FansGroupModel> list) {
            }

            public void onFailed() {
            }

            // Called last, once getGroupList() holds every joined group.
            public void onFreeGroups(ArrayList<FansGroupModel> list) {
                setGroups(FansGroupManager.getInstance().getGroupList());
            }
        });
    }

    private void setGroups(ArrayList<FansGroupModel> groups) {
        for (WaShareToGroupView.ShareItem item : items) {
            content.removeView(item);
        }
        items.clear();
        for (final FansGroupModel group : groups) {
            WaShareToGroupView.ShareItem item = new WaShareToGroupView.ShareItem(getContext());
            item.setDatas(group.groupName, group.avatarUrl);
            item.setOnCheckChangedListener(new WaShareToGroupView.ShareItem.OnCheckChangedListener() {
                @Override
                public void onCheckChanged(WaShareToGroupView.ShareItem view, boolean checked) {
                    if (checked && !selected.contains(group)) {
                        selected.add(group);
                        selectCallback.onResult(null, group);
                    } else if (!checked && selected.remove(group)) {
                        unselectCallback.onResult(null, group);
                    }
                }
            });
            items.add(item);
            content.addView(item);
        }
        placeholderView.setVisibility(groups.isEmpty() ? VISIBLE : GONE);
    }

    public void setHeader(View view) {
        if (header != null) {
            content.removeView(header);
        }
        header = view;
        content.addView(view, 0);
    }

    public ArrayList<FansGroupModel> getSelectedModels() {
        return selected;
    }

    /** Unchecks every row. */
    public void reset() {
        for (WaShareToGroupView.ShareItem item : items) {
            item.setChecked(false);
        }
        selected.clear();
    }
}
