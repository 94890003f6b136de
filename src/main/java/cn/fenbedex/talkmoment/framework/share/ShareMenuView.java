package cn.fenbedex.talkmoment.framework.share;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DisplayUtil;

/**
 * Bottom sheet of share/action entries: an optional title, the entries four to a row, and a
 * cancel button whose action the caller sets.
 */
public class ShareMenuView extends LinearLayout {

    private static final int COLUMNS = 4;

    private final TextView titleView;

    private final LinearLayout rows;

    private final TextView cancelButton;

    private LinearLayout currentRow;

    public ShareMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(0xff808080);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, DisplayUtil.dpToPx(12), 0, 0);
        titleView.setVisibility(GONE);
        addView(titleView);

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        rows.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
        addView(rows);

        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(0xff424242);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundColor(0xfff5f5f5);
        addView(cancelButton, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(50)));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public void addItem(ShareMenuItem item) {
        if (currentRow == null || currentRow.getChildCount() == COLUMNS) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(HORIZONTAL);
            currentRow.setWeightSum(COLUMNS);
            rows.addView(currentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        currentRow.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
