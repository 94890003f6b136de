package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.home.MenuItemView;

import unnamed.AppSettings;
import unnamed.BooleanPreference;
import unnamed.DisplayUtil;
import unnamed.UserManager;

/**
 * The app's settings menu: a switch for each preference that AppSettings reads (video auto-play in
 * the lists, danmu, no-image mode) and the sign-out. Rows stack from the top.
 */
public class FansGroupMember extends ViewGroup {

    public FansGroupMember(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        addSwitch("自动播放视频", "auto_play_gif", AppSettings.getInstance().isAutoPlay());
        addSwitch("弹幕", "danmu_enabled", AppSettings.getInstance().isEnabled());
        addSwitch("无图模式", "no_image_mode", AppSettings.getInstance().isNoImageMode());
        MenuItemView logout = new MenuItemView(context, "退出登录");
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().logout();
                AppContext.getInstance().goBack();
            }
        });
        addView(logout);
    }

    /** A row whose switch shows the preference and writes it when turned. */
    private void addSwitch(String name, final String key, boolean on) {
        MenuItemView row = new MenuItemView(getContext(), name);
        Switch toggle = new Switch(getContext());
        toggle.setChecked(on);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                new BooleanPreference(WaApplication.appContext, key, 3, checked).set(checked);
            }
        });
        row.setAddOn(toggle);
        addView(row);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuItemView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = DisplayUtil.getStatusBarHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuItemView) {
                DisplayUtil.layoutAt(child, 0, y);
                y += child.getMeasuredHeight();
            }
        }
    }
}
