package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.activity.WaActivityModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.widget.TitleBar;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * 活动详情页: cover, title, state, times and description of an activity. While it collects entries,
 * a text can be sent to take part (FansGroupManager.attendActivity).
 */
public class ActivityActionSheet extends LinearLayout {

    public ActivityActionSheet(Context context, final WaActivityModel model) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        String typeStr = "game".equals(model.mActivityType) ? "比赛" : "活动";

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(typeStr + "详情");
        addView(titleBar);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        if (!JsonUtils.isEmpty(model.mCoverImg)) {
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(model.mCoverImg).into(cover);
            content.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(160)));
        }
        addText(content, model.mContent, 18, 0xff424242);
        addText(content, model.getStateString(), 14, model.getStateColor());
        addText(content, typeStr + "时间： " + TimeFormatUtils.formatDateTime(model.mStartTime) + " - "
                + TimeFormatUtils.formatDateTime(model.mEndTime), 14, 0xff808080);
        if ("game".equals(model.mActivityType)) {
            addText(content, "征集截止： " + TimeFormatUtils.formatDateTime(model.mDeadLine), 14, 0xff808080);
        }
        addText(content, model.mDesc, 15, 0xff424242);

        if (model.getState() == WaActivityModel.STATE_IN_COLLECTING) {
            final EditText input = new EditText(context);
            input.setHint("说说你的参与内容");
            content.addView(input);
            TextView attendButton = addText(content, "立即参加", 16, Color.WHITE);
            attendButton.setGravity(Gravity.CENTER);
            attendButton.setBackgroundColor(0xfff78335);
            attendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (JsonUtils.isBlank(text)) {
                        AppContext.getInstance().showToast("请输入内容");
                        return;
                    }
                    String content;
                    try {
                        content = new JSONObject().put("type", "text").put("data", new JSONObject().put("text", text)).toString();
                    } catch (Exception e) {
                        return;
                    }
                    FansGroupManager.getInstance().attendActivity(model.mId, content, new DataCallback<Boolean>() {
                        @Override
                        public void onResult(Exception e, Boolean ok) {
                            if (Boolean.TRUE.equals(ok)) {
                                FansGroupManager.getInstance().refreshCurrentPage();
                                AppContext.getInstance().goBack();
                            }
                        }
                    });
                }
            });
        }
    }

    private TextView addText(LinearLayout content, String text, int size, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
        content.addView(view);
        return view;
    }
}
