package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.ThrottledClickListener;

/**
 * Edits a group's name and intro (group/put, E2). On success the model takes the new values, its
 * observers hear of it and the popup closes.
 */
public class FansGroupEditDialog extends LinearLayout {

    private final FansGroupModel group;

    private final EditText nameInput;

    private final EditText descInput;

    public FansGroupEditDialog(Context context, FansGroupModel group) {
        super(context);
        this.group = group;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int margin = DisplayUtil.dpToPx(16);
        setPadding(margin, margin, margin, margin);

        TextView titleView = new TextView(context);
        titleView.setText("编辑圈子");
        titleView.setTextSize(17);
        titleView.setTextColor(0xff424242);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        nameInput = new EditText(context);
        nameInput.setHint("圈子名称");
        nameInput.setSingleLine();
        nameInput.setText(group.groupName);
        addView(nameInput);

        descInput = new EditText(context);
        descInput.setHint("圈子简介");
        descInput.setText(group.description);
        addView(descInput);

        TextView saveButton = new TextView(context);
        saveButton.setText("保存");
        saveButton.setTextSize(16);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setGravity(Gravity.CENTER);
        DisplayUtil.setRoundRadiusBackground(saveButton, 0xff4a90e2, DisplayUtil.dpToPx(8));
        saveButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                save();
            }
        });
        addView(saveButton, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(44)));
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        final String desc = descInput.getText().toString().trim();
        if (JsonUtils.isEmpty(name)) {
            JsonUtils.showToast(getContext(), "圈子名称不能为空");
            return;
        }

        FansGroupManager.getInstance().editGroup(group.groupId, group.avatarUrl, group.backgroundUrl, name, desc,
                !group.isPrivate(), "", new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            JsonUtils.showToast(getContext(), "修改失败，请稍后重试");
                            return;
                        }

                        String error = JsonUtils.getErrorMessage((JSONObject) result);
                        if (error != null) {
                            JsonUtils.showToast(getContext(), error);
                            return;
                        }

                        group.groupName = name;
                        group.description = desc;
                        group.notifyChanged();
                        JsonUtils.showToast(getContext(), "修改成功");
                        AppContext.getInstance().dismissPopup();
                    }
                });
    }
}
