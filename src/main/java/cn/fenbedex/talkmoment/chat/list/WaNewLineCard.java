/*
 * Draws a fixed-height divider row: a short centered line of text with a small icon on each side.
 * setModel picks the text color from the model's highlighted flag and fills in the text. The
 * measure and layout passes place the three child views, which are added to the card itself, and
 * getContent returns null.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

public class WaNewLineCard extends WaChatBasicCard {
    TextView mTextView;
    private ImageView mLeft;
    private ImageView mRight;
    private int mHeight = DisplayUtil.dpToPx(40);
    private int mIconSize = DisplayUtil.dpToPx(12);
    private int mPaddingTop = DisplayUtil.dpToPx(16);
    private int mGap = DisplayUtil.dpToPx(6);

    public WaNewLineCard(Context context) {
        super(context, "new_line");
        mTextView = new TextView(context);
        mTextView.setTextSize(12);
        mTextView.setTextColor(0xff424242);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);

        mLeft = new ImageView(context);
        mLeft.setImageResource(R.drawable.new_line_left);
        addView(mLeft);

        mRight = new ImageView(context);
        mRight.setImageResource(R.drawable.new_line_right);
        addView(mRight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero spec is UNSPECIFIED, so the text takes its natural size.
        mTextView.measure(0, 0);
        DisplayUtil.measureExactly(mLeft, mIconSize, mIconSize);
        DisplayUtil.measureExactly(mRight, mIconSize, mIconSize);
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The text is centered horizontally, and vertically on the 12dp icon band that starts 16dp
        // from the top.
        DisplayUtil.layoutAt(mTextView, (getMeasuredWidth() - mTextView.getMeasuredWidth()) / 2, mPaddingTop + (mIconSize - mTextView.getMeasuredHeight()) / 2);
        // Icons sit 6dp outside the text edges; this relies on the text having been laid out on
        // the line above.
        DisplayUtil.layoutAt(mLeft, mTextView.getLeft() - mGap - mLeft.getMeasuredWidth(), mPaddingTop);
        DisplayUtil.layoutAt(mRight, mTextView.getRight() + mGap, mPaddingTop);
    }

    @Override
    public void setModel(ChatItemModel model) {
        // Sets mModel directly, so every call restyles and resets the text.
        this.mModel = model;
        if (model.highlighted) {
            mTextView.setTextColor(0x99ffffff);
        } else {
            mTextView.setTextColor(0xff424242);
        }
        String content = model.getContent();
        // JSON object content shows its "text" field; invalid JSON or a missing key falls back to
        // the raw content.
        if (JsonUtils.isJsonObject(content)) {
            try {
                JSONObject obj = new JSONObject(content);
                mTextView.setText(obj.getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
                mTextView.setText(content);
            }
        } else {
            mTextView.setText(content);
        }
    }

    @Override
    public FrameLayout getContent() {
        return null;
    }
}
