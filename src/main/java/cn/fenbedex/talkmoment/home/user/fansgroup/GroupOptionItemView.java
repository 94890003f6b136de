package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.home.MenuItemView;
import cn.fenbedex.talkmoment.home.SwitchItemView;

/**
 * A row under the group header: type 0 is the 接收新内容通知 switch, type 1 the entry to the posts
 * waiting for review, with their count.
 */
public class GroupOptionItemView extends FrameLayout {

    private SwitchItemView switchRow;

    private TextView countView;

    public GroupOptionItemView(Context context, int type) {
        super(context);
        if (type == 0) {
            switchRow = new SwitchItemView(context, "接收新内容通知");
            addView(switchRow);
        } else {
            MenuItemView auditRow = new MenuItemView(context, "待审核投稿");
            countView = new TextView(context);
            countView.setTextSize(13);
            countView.setTextColor(0xffff5a5a);
            auditRow.setAddOn(countView);
            addView(auditRow);
        }
    }

    public void setChecked(boolean checked) {
        switchRow.setChecked(checked);
    }

    public boolean isSwitchOn() {
        return switchRow.getSwitch().isChecked();
    }

    public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchRow.setOnCheckedChangeListener(listener);
    }

    public void setUnauditNum(int count) {
        countView.setText(count + "条待审核");
    }
}
