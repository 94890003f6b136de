package cn.fenbedex.talkmoment.card_feature.task;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.ThrottledClickListener;

/**
 * 任务中心: the user's 聊豆, then the daily tasks and the newcomer tasks from TaskService. A done
 * task's reward is claimed with its button.
 */
public class TaskPageView extends LinearLayout {
    private final TextView beanView;
    private final ContentView contentView;
    private int totalBean;

    public TaskPageView(Context context, int totalBean) {
        super(context);
        this.totalBean = totalBean;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFEFF1F4);
        setClickable(true);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("任务中心");
        addView(titleBar);

        beanView = new TextView(context);
        beanView.setTextSize(16);
        beanView.setTextColor(0xFFFF7100);
        beanView.setGravity(Gravity.CENTER);
        beanView.setPadding(0, DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12));
        addView(beanView);
        showBeans();

        ScrollView scrollView = new ScrollView(context);
        contentView = new ContentView(context);
        scrollView.addView(contentView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        TaskService.getInstance().fetchTasks(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    AppContext.getInstance().showToast("网络不给力呀");
                    return;
                }
                contentView.commonGroup.bind(result.optJSONArray("common"));
                contentView.freshManGroup.bind(result.optJSONArray("freshman"));
            }
        });
    }

    private void showBeans() {
        beanView.setText(totalBean < 0 ? "我的聊豆" : "我的聊豆：" + totalBean);
    }

    public ContentView getContentView() {
        return contentView;
    }

    public class ContentView extends LinearLayout {
        private final ItemGroup commonGroup;
        private final ItemGroup freshManGroup;

        public ContentView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            commonGroup = new ItemGroup(context, "每日任务");
            addView(commonGroup);
            freshManGroup = new ItemGroup(context, "新手任务");
            addView(freshManGroup);
        }

        public ArrayList<ItemGroup.ItemView> getCommonTaskItems() {
            return commonGroup.items;
        }

        public ArrayList<ItemGroup.ItemView> getFreshManTaskItems() {
            return freshManGroup.items;
        }
    }

    /**
     * A titled group of task rows. Rows are kept by task id, so a reload updates them in place.
     */
    public class ItemGroup extends LinearLayout {
        private final ArrayList<ItemView> items = new ArrayList<>();
        private final Map<String, ItemView> itemsById = new HashMap<>();

        public ItemGroup(Context context, String title) {
            super(context);
            setOrientation(VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(14);
            titleView.setTextColor(0xFF808080);
            titleView.setPadding(DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(6));
            addView(titleView);
        }

        void bind(JSONArray tasks) {
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                JSONObject task = tasks.optJSONObject(i);
                ItemView item = itemsById.get(task.optString("id"));
                if (item == null) {
                    item = new ItemView(getContext());
                    itemsById.put(task.optString("id"), item);
                    items.add(item);
                    addView(item);
                }
                item.bind(task);
            }
        }

        /** One task: name and reward, description, and the claim button. */
        public class ItemView extends LinearLayout {
            private final TextView nameView;
            private final TextView descView;
            private final TextView actionView;
            private JSONObject task;

            public ItemView(Context context) {
                super(context);
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                setBackgroundColor(Color.WHITE);
                int padding = DisplayUtil.dpToPx(16);
                setPadding(padding, DisplayUtil.dpToPx(10), padding, DisplayUtil.dpToPx(10));

                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(VERTICAL);
                nameView = new TextView(context);
                nameView.setTextSize(16);
                nameView.setTextColor(0xFF424242);
                texts.addView(nameView);
                descView = new TextView(context);
                descView.setTextSize(12);
                descView.setTextColor(0xFF808080);
                texts.addView(descView);
                addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                actionView = new TextView(context);
                actionView.setTextSize(14);
                actionView.setGravity(Gravity.CENTER);
                actionView.setPadding(padding, DisplayUtil.dpToPx(4), padding, DisplayUtil.dpToPx(4));
                actionView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        claim();
                    }
                });
                addView(actionView);
            }

            void bind(JSONObject task) {
                this.task = task;
                nameView.setText(task.optString("name") + "  +" + task.optInt("bean") + "聊豆");
                descView.setText(task.optString("descr"));
                boolean claimable = task.optBoolean("done") && !task.optBoolean("claimed");
                actionView.setText(task.optBoolean("claimed") ? "已领取" : claimable ? "领取" : "未完成");
                actionView.setTextColor(claimable ? Color.WHITE : 0xFF808080);
                actionView.setBackgroundColor(claimable ? 0xFFFF7100 : 0xFFF5F5F5);
                actionView.setEnabled(claimable);
            }

            private void claim() {
                TaskService.getInstance().claim(task.optString("id"), new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        String error = JsonUtils.getErrorMessage(json);
                        JSONObject result = json == null ? null : json.optJSONObject("result");
                        if (error != null || result == null) {
                            AppContext.getInstance().showToast(error != null ? error : "领取失败");
                            return;
                        }
                        JSONObject claimed = result.optJSONObject("task");
                        if (claimed == null) {
                            claimed = task;
                            try {
                                claimed.put("claimed", true);
                            } catch (JSONException ignored) {
                            }
                        }
                        bind(claimed);
                        JSONObject beans = result.optJSONObject("beans");
                        if (beans != null) {
                            totalBean = beans.optInt("total_bean", totalBean);
                            showBeans();
                        }
                        AppContext.getInstance().showToast("领取成功");
                    }
                });
            }
        }
    }
}
