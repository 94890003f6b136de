package cn.fenbedex.talkmoment.activity.vote;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.activity.InfoRow;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * 投票编辑页: title, options (at least two), end date, single/multiple choice, anonymity and
 * cover. 完成 posts the vote and hands the posted vote (with its id) to the callback.
 */
public class VoteEditAction extends LinearLayout {
    private static final long DAY = 24 * 3600 * 1000L;

    private final WaVoteModel model;
    private final ResultCallback<WaVoteModel> callback;
    private final EditText titleInput;
    private final LinearLayout optionList;
    private final ArrayList<EditText> optionInputs = new ArrayList<>();
    private final InfoRow endRow;
    private final InfoRow coverRow;
    private final CheckBox singleBox;
    private final CheckBox anonymousBox;

    public VoteEditAction(Context context, WaVoteModel vote, boolean isEdit, ResultCallback<WaVoteModel> callback) {
        super(context);
        this.model = vote == null ? new WaVoteModel() : vote;
        this.callback = callback;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        if (model.mEndTime == 0) {
            model.mEndTime = System.currentTimeMillis() + 3 * DAY;
        }

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(isEdit ? "编辑投票" : "发起投票");
        addView(titleBar);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        content.setPadding(padding, 0, padding, padding);
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        titleInput = new EditText(context);
        titleInput.setHint("投票标题");
        titleInput.setText(model.mContent);
        content.addView(titleInput);

        optionList = new LinearLayout(context);
        optionList.setOrientation(VERTICAL);
        content.addView(optionList);
        for (Object option : model.mOptions) {
            addOption(option instanceof JSONObject ? ((JSONObject) option).optString("text") : String.valueOf(option));
        }
        while (optionInputs.size() < 2) {
            addOption("");
        }
        TextView addButton = new TextView(context);
        addButton.setText("+ 添加选项");
        addButton.setTextColor(0xff117bfd);
        addButton.setPadding(0, padding / 2, 0, padding / 2);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addOption("");
            }
        });
        content.addView(addButton);

        endRow = new InfoRow(context);
        endRow.setDesc("截止时间");
        endRow.setValue(TimeFormatUtils.formatDate(model.mEndTime));
        endRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEndDate();
            }
        });
        content.addView(endRow);

        coverRow = new InfoRow(context);
        coverRow.setDesc("封面");
        coverRow.setValue(JsonUtils.isEmpty(model.mCoverImg) ? "选择图片" : "已上传");
        coverRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WaEditUGCView.pickAndUpload(getContext(), new ResultCallback<String>() {
                    @Override
                    public void onResult(String link) {
                        model.mCoverImg = link;
                        coverRow.setValue("已上传");
                    }
                });
            }
        });
        content.addView(coverRow);

        singleBox = new CheckBox(context);
        singleBox.setText("单选");
        singleBox.setChecked(model.mIsSingle);
        content.addView(singleBox);
        anonymousBox = new CheckBox(context);
        anonymousBox.setText("匿名投票");
        anonymousBox.setChecked(model.mIsAnonymous);
        content.addView(anonymousBox);

        TextView finishButton = new TextView(context);
        finishButton.setText("完成");
        finishButton.setTextSize(16);
        finishButton.setTextColor(Color.WHITE);
        finishButton.setGravity(Gravity.CENTER);
        finishButton.setBackgroundColor(0xff117bfd);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        addView(finishButton, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));
    }

    private void addOption(String text) {
        EditText option = new EditText(getContext());
        option.setHint("选项" + (optionInputs.size() + 1));
        option.setText(text);
        optionInputs.add(option);
        optionList.addView(option);
    }

    private void pickEndDate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.mEndTime);
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                model.mEndTime = calendar.getTimeInMillis();
                endRow.setValue(TimeFormatUtils.formatDate(model.mEndTime));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void publish() {
        String title = titleInput.getText().toString().trim();
        JSONArray options = new JSONArray();
        for (EditText input : optionInputs) {
            if (!JsonUtils.isBlank(input.getText().toString())) {
                options.put(input.getText().toString().trim());
            }
        }
        if (title.isEmpty()) {
            AppContext.getInstance().showToast("请填写投票标题");
            return;
        }
        if (options.length() < 2) {
            AppContext.getInstance().showToast("至少需要两个选项");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppUser.getUid());
            body.put("group", model.mGroup);
            body.put("content", title);
            body.put("options", options);
            body.put("end_time", model.mEndTime);
            body.put("cover_img", model.mCoverImg == null ? "" : model.mCoverImg);
            body.put("is_single", singleBox.isChecked());
            body.put("is_anonymous", anonymousBox.isChecked());
        } catch (Exception e) {
            return;
        }
        HttpHelper.post2("http://api.service.example/group/vote/post", body.toString(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject json = JsonUtils.parseObject(result);
                if (json == null) {
                    AppContext.getInstance().showToast("发起投票遇到一些问题");
                    return;
                }
                String error = JsonUtils.getErrorMessage(json);
                JSONObject result2 = json.optJSONObject("result");
                WaVoteModel posted = result2 == null ? null : JsonMapper.fromJson(WaVoteModel.class, result2.optJSONObject("vote"));
                if (error != null || posted == null) {
                    AppContext.getInstance().showToast(error != null ? error : "发起投票遇到一些问题");
                    return;
                }
                callback.onResult(posted);
                AppContext.getInstance().goBack();
            }
        });
    }
}
