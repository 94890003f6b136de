package cn.fenbedex.talkmoment.home.user.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.home.user.WaOccupationModel;
import cn.fenbedex.talkmoment.home.user.WaOccupationPickView;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.PopupManager;
import unnamed.ThrottledClickListener;
import unnamed.TopicModel;
import unnamed.UserInfo;
import unnamed.UserManager;

/**
 * A user's profile page. On the signed-in user's own page each row edits its field through
 * UserManager (the occupation through WaOccupationPickView); the page shows the values again after
 * a user sync. Another user's page is read from user/get.
 */
public class ProfileView extends LinearLayout {
    private static final String[] GENDERS = {"未设置", "男", "女"};

    private final int uid;
    private final boolean self;
    private final LinearLayout rows;

    public ProfileView(Context context, int uid) {
        super(context);
        this.uid = uid;
        this.self = uid != 0 && uid == UserManager.getInstance().getUserId() && UserManager.getInstance().isLogined();
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFEFF1F4);
        setClickable(true);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(self ? "我的主页" : "个人主页");
        addView(titleBar);

        ScrollView scrollView = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scrollView.addView(rows);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        if (self) {
            showSelf();
        } else {
            UserManager.getInstance().fetchUser(uid, new HttpHelper.ResultCallback() {
                @Override
                public void onResult(Exception e, String response) {
                    JSONObject json = e == null ? JsonUtils.parseObject(response) : null;
                    JSONObject user = json == null ? null : json.optJSONObject("result");
                    if (user != null) {
                        showOther(user);
                    }
                }
            });
        }
    }

    private void showOther(JSONObject user) {
        rows.removeAllViews();
        addRow("昵称", user.optString("name"), null);
        addRow("等级", "Lv." + user.optInt("level", 1), null);
        addRow("性别", GENDERS[Math.max(0, Math.min(2, user.optInt("gender")))], null);
        addRow("简介", user.optString("desc"), null);
        addRow("学校", user.optString("school"), null);
        JSONObject career = user.optJSONObject("career");
        addRow("职业", career == null ? "" : career.optString("name"), null);
    }

    private void showSelf() {
        final UserManager manager = UserManager.getInstance();
        UserInfo info = manager.getUserInfo();
        rows.removeAllViews();
        addRow("昵称", info.getName(), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                edit("昵称", UserManager.getInstance().getUserInfo().getName(), new Editor() {
                    @Override
                    public void save(String value) {
                        UserManager.getInstance().updateName(value, resultHandler);
                    }
                });
            }
        });
        addRow("简介", info.getDescription(), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                edit("简介", UserManager.getInstance().getUserInfo().getDescription(), new Editor() {
                    @Override
                    public void save(String value) {
                        UserManager.getInstance().updateDescription(value, resultHandler);
                    }
                });
            }
        });
        addRow("学校", info.getSchool(), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                edit("学校", UserManager.getInstance().getUserInfo().getSchool(), new Editor() {
                    @Override
                    public void save(String value) {
                        UserManager.getInstance().updateSchool(value, resultHandler);
                    }
                });
            }
        });
        addRow("兴趣", tasteNames(info), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                edit("兴趣（用空格隔开）", tasteNames(UserManager.getInstance().getUserInfo()), new Editor() {
                    @Override
                    public void save(String value) {
                        List<TopicModel> tastes = new ArrayList<>();
                        for (String name : value.split("\\s+")) {
                            if (!name.isEmpty()) {
                                tastes.add(new TopicModel(String.valueOf(tastes.size()), name));
                            }
                        }
                        UserManager.getInstance().updateTaste(tastes, new ResultCallback<Integer>() {
                            @Override
                            public void onResult(final Integer code) {
                                // updateTaste answers on the network thread
                                AppContext.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultHandler.onResult(code);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        addRow("性别", GENDERS[Math.max(0, Math.min(2, info.getGender()))], new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                chooseGender();
            }
        });
        addRow("生日", info.getBirthday() > 0 ? dateFormat().format(new Date(info.getBirthday())) : "", new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                edit("生日（如 2000-01-31）", "", new Editor() {
                    @Override
                    public void save(String value) {
                        try {
                            UserManager.getInstance().updateBirthday(dateFormat().parse(value).getTime(), resultHandler);
                        } catch (ParseException e) {
                            AppContext.getInstance().showToast("请按 2000-01-31 的格式填写");
                        }
                    }
                });
            }
        });
        WaOccupationModel career = info.getCareer();
        addRow("职业", career == null ? "" : career.getName(), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppContext.getInstance().showPage(new WaOccupationPickView(getContext()), new PopupManager.PopupAdapterCallback() {
                    @Override
                    public void onDismiss() {
                        sync();
                    }
                });
            }
        });
        TextView logout = addRow("退出登录", "", new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                UserManager.getInstance().logout();
                AppContext.getInstance().goBack();
            }
        });
        logout.setTextColor(0xFFFF3B30);
    }

    private static String tasteNames(UserInfo info) {
        StringBuilder names = new StringBuilder();
        for (TopicModel taste : info.getTastes()) {
            names.append(names.length() > 0 ? " " : "").append(taste.name);
        }
        return names.toString();
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /** Adds a row "label    value"; a row without a listener is read-only. Returns its label. */
    private TextView addRow(String label, String value, OnClickListener listener) {
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        row.setPadding(padding, padding, padding, padding);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextSize(16);
        labelView.setTextColor(0xFF424242);
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(getContext());
        valueView.setText(value);
        valueView.setTextSize(16);
        valueView.setTextColor(0xFF808080);
        row.addView(valueView);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 1;
        rows.addView(row, params);
        return labelView;
    }

    private interface Editor {
        void save(String value);
    }

    /** A dialog with one input; 保存 hands the text to the editor. */
    private void edit(String title, String value, final Editor editor) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(16);
        content.addView(titleView);
        final EditText input = new EditText(getContext());
        input.setText(value);
        input.setSingleLine();
        content.addView(input);
        TextView save = new TextView(getContext());
        save.setText("保存");
        save.setTextSize(16);
        save.setTextColor(0xFFFF7100);
        save.setGravity(Gravity.CENTER);
        save.setPadding(0, padding / 2, 0, 0);
        save.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppContext.getInstance().dismissDialog();
                editor.save(input.getText().toString().trim());
            }
        });
        content.addView(save);
        AppContext.getInstance().showDialog(content, null);
    }

    private void chooseGender() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (int i = 1; i < GENDERS.length; i++) {
            final int gender = i;
            TextView option = new TextView(getContext());
            option.setText(GENDERS[i]);
            option.setTextSize(16);
            option.setGravity(Gravity.CENTER);
            option.setPadding(0, DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12));
            option.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    AppContext.getInstance().dismissDialog();
                    UserManager.getInstance().updateGender(String.valueOf(gender), resultHandler);
                }
            });
            content.addView(option);
        }
        AppContext.getInstance().showDialog(content, null);
    }

    /** 0 is a saved change, -3 a name shorter than two characters, anything else a failure. */
    private final ResultCallback<Integer> resultHandler = new ResultCallback<Integer>() {
        @Override
        public void onResult(Integer code) {
            if (code == 0) {
                sync();
            } else {
                AppContext.getInstance().showToast(code == -3 ? "昵称至少两个字" : "修改失败");
            }
        }
    };

    /** Reads the user from the server again and shows it. */
    private void sync() {
        UserManager.getInstance().syncUser(new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                if (self && UserManager.getInstance().isLogined()) {
                    showSelf();
                }
            }
        });
    }

    public int getUid() {
        return uid;
    }
}
