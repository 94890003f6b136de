/*
 * Lets the user pick an occupation: a title bar above a list, wrapped in a StateLayout that can
 * show an error or empty state. The constructor builds the views and calls loadOccupations. That
 * method fetches the list over HTTP, posts the handling to AppContext, parses the JSON into models
 * and marks the one equal to the user's current career. A tap marks only the tapped model as
 * selected, sends it to UserManager.updateCareer and goes back once that call returns a result.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.ItemDivider;
import unnamed.StateLayout;
import unnamed.StatusConfig;
import unnamed.UserManager;

public class WaOccupationPickView extends FrameLayout {
    WaRecycleView<WaOccupationModel> recyclerView;
    WaRecycleAdapter<WaOccupationModel, ?> adapter;
    TitleBar titleBar;
    StateLayout statusLayout;

    public WaOccupationPickView(@NonNull Context context) {
        super(context);
        this.setBackgroundColor(0xffeff1f4);
        titleBar = new TitleBar(context);
        titleBar.setTitle("职业");
        addView(titleBar);
        recyclerView = new WaRecycleView<WaOccupationModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaOccupationModel> getItemView(ViewGroup parent, int viewType) {
                return new WaOccupationItem(getContext());
            }
        };

        ItemDivider divider = new ItemDivider(getContext());
        divider.setIndentEnabled(false);
        divider.setDividerColor(0xfff1f3f5);
        recyclerView.addItemDecoration(divider);
        recyclerView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, View view) {
                // Select only the tapped occupation, then save it and leave the page
                for (int i = 0; i < adapter.size(); i++) {
                    WaOccupationModel model = adapter.get(i);
                    // Reference comparison: only the exact model instance held by the adapter
                    // counts as the tapped one.
                    if (model == object) {
                        model.setSelected(true);
                    } else {
                        model.setSelected(false);
                    }
                }
                // Rebinding every item makes each row's check flag match its model's new selected
                // state.
                adapter.notifyDataSetChanged();
                UserManager.getInstance().updateCareer((WaOccupationModel) object, new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer integer) {
                        // The page closes when updateCareer reports a result. The Integer value is
                        // not checked.
                        AppContext.getInstance().goBack();
                    }
                });
            }
        });
        // The click listener reads this field only when a tap happens, so assigning it after the
        // listener is set still works.
        adapter = recyclerView.getAdapter();

        statusLayout = new StateLayout(getContext());
        statusLayout.setContent(recyclerView);
        StatusConfig config = new StatusConfig();
        config.message = "空空如也~";
        statusLayout.setConfig(config);
        statusLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addView(statusLayout);

        loadOccupations();
    }

    private void loadOccupations() {
        HttpHelper.getDirect("http://chatbot.api.service.example/profile/user/career/list", new HttpHelper.ResultCallback() {
            @Override
            public void onResult(final Exception error, final String body) {
                // The HTTP callback only hands off its values. Parsing and every view change run
                // inside the posted DelayedTask.
                AppContext.getInstance().post(new DelayedTask() {
                    @Override
                    public void execute() {
                        // A transport error or a null body shows the error state, and nothing is
                        // parsed.
                        if (!(error == null && body != null)) {
                            statusLayout.showError();
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(body);
                            // optInt gives 0 for a missing err_no, so a response without that key
                            // counts as success.
                            if (object.optInt("err_no") != 0) {
                                statusLayout.showError();
                                return;
                            }
                            JSONObject result = object.optJSONObject("result");
                            JSONArray array = result != null ? result.optJSONArray("list") : null;
                            // A missing result or list is treated as an empty list, which leads to
                            // the empty state rather than the error state.
                            if (array == null) {
                                array = new JSONArray();
                            }
                            List<WaOccupationModel> list = new ArrayList<>();
                            WaOccupationModel current = UserManager.getInstance().getUserInfo().getCareer();
                            for (int i = 0; i < array.length(); i++) {
                                WaOccupationModel model = JsonMapper.fromJson(WaOccupationModel.class, array.optJSONObject(i));
                                // Selection is decided by WaOccupationModel.equals against the
                                // stored career, not by reference. The new instances are compared
                                // with the user's saved value.
                                if (model.equals(current)) {
                                    model.setSelected(true);
                                } else {
                                    model.setSelected(false);
                                }
                                list.add(model);
                            }
                            adapter.replaceWith(list);
                            statusLayout.setEmptyVisible(list.isEmpty());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON ends in the empty state, not
                            // showError.
                            statusLayout.setEmptyVisible(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the title bar picks its own height.
        titleBar.measure(widthMeasureSpec, 0);
        // The status layout gets exactly the height the title bar leaves. Example: 1920px total
        // with a 144px title bar gives 1776px.
        statusLayout.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height - titleBar.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(titleBar, 0, 0);
        // The title bar is laid out first so that getBottom() already gives its final bottom edge
        // here.
        DisplayUtil.layoutAt(statusLayout, 0, titleBar.getBottom());
    }

    /**
     * One occupation row: a coloured type tag, a single-line name and a check mark that shows only
     * when the model is selected. Checkable updates go through the bound model, so an item must be
     * bound before setChecked, isChecked or toggle is called.
     */
    static class WaOccupationItem extends WaBaseRecycleItem<WaOccupationModel>
            implements Checkable {
        private TextView mTypeTag;
        private TextView mName;
        private ImageView mCheckFlag;

        private final int mPaddingHorizonal = DisplayUtil.dipToPx(16);
        /**
         * Every row is 40dp tall, whatever height the parent offers.
         */
        private final int mHeight = DisplayUtil.dipToPx(40);

        public WaOccupationItem(@NonNull Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mTypeTag = new TextView(context);
            mTypeTag.setTextSize(10);
            mTypeTag.setTextColor(Color.WHITE);
            mTypeTag.setGravity(Gravity.CENTER);
            addView(mTypeTag);

            mName = new TextView(context);
            mName.setTextColor(0xff424242);
            mName.setTextSize(14);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mCheckFlag = new ImageView(context);
            mCheckFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCheckFlag.setImageResource(R.drawable.icon_check_on);
            mCheckFlag.setVisibility(GONE);
            addView(mCheckFlag);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            DisplayUtil.measureExactly(mTypeTag, DisplayUtil.dipToPx(28), DisplayUtil.dipToPx(14));
            DisplayUtil.measureSquare(mCheckFlag, DisplayUtil.dipToPx(20));

            // Space left for the name after the side paddings, the tag, the check mark and 16dp
            // more. Example: a 360dp row gives 360 - 16 - 32 - 28 - 20 = 264dp.
            int noralW = width - DisplayUtil.dipToPx(16)
                    - mPaddingHorizonal * 2
                    - mTypeTag.getMeasuredWidth()
                    - mCheckFlag.getMeasuredWidth();
            float expectW = Layout.getDesiredWidth(mName.getText(), mName.getPaint());

            // The name gets the smaller of its natural text width and the free space. Short names
            // fit their text exactly, and long ones are cut to the free space and end in an
            // ellipsis because the view is single-line.
            mName.measure(
                    MeasureSpec.makeMeasureSpec((int) Math.min(noralW, expectW), MeasureSpec.EXACTLY),
                    0);

            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = mPaddingHorizonal;
            // The tag is centred vertically: (40 - 14) / 2 = 13dp from the top.
            int y = (getMeasuredHeight() - mTypeTag.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(mTypeTag, x, y);

            x = mTypeTag.getRight() + DisplayUtil.dipToPx(8);
            y = (getMeasuredHeight() - mName.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(mName, x, y);

            // The check mark sits 8dp in from the right edge, not mPaddingHorizonal.
            x = getMeasuredWidth() - mCheckFlag.getMeasuredWidth() - DisplayUtil.dipToPx(8);
            y = (getMeasuredHeight() - mCheckFlag.getMeasuredHeight()) / 2;
            DisplayUtil.layoutAt(mCheckFlag, x, y);
        }

        @Override
        protected void onModelChanged(WaOccupationModel mModel) {
            this.mModel = mModel;
            mCheckFlag.setVisibility(mModel.isSelected() ? VISIBLE : GONE);
            mName.setText(mModel.getName());
            mTypeTag.setText(mModel.getTypeTag());

            // A new rounded background is made on each bind, so the tag always takes the current
            // model's colour.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(mModel.getTagColor());
            gradientDrawable.setCornerRadius(DisplayUtil.dipToPx(4));
            mTypeTag.setBackground(gradientDrawable);
        }

        @Override
        public void setChecked(boolean checked) {
            // The selection is written to the model, and the row is then rebound so the check flag
            // follows it.
            mModel.setSelected(checked);
            onModelChanged(mModel);
        }

        @Override
        public boolean isChecked() {
            return mModel.isSelected();
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
