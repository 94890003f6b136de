/*
 * Shows a text-only card whose body is a single TextView inside TextContentView, filled from a
 * JSON payload carried by the model's DataHolder. setModel parses the text and a size tag, and
 * shows the raw payload when parsing fails. It then lets the holder's summary replace the text.
 * Measuring runs from the card down: the card forces its width onto the content view, which wraps
 * the TextView's height, and the card adds mGap below it.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.DisplayUtil;

public class WaGroupStreamCombinationTextCard extends WaGroupStreamCombinationBasicCard {
    private TextContentView mContentView;

    public WaGroupStreamCombinationTextCard(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mContentView = new TextContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height 0 passed here does not limit the content view, which ignores its height spec
        // and sizes itself to its text.
        DisplayUtil.measureExactly(mContentView, measuredWidth, 0);

        setMeasuredDimension(measuredWidth, 0 + mContentView.getMeasuredHeight() + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, 0, 0);
    }

    @Override
    public void setModel(final ChatItemModel iModel) {
        super.setModel(iModel);

        // The cast assumes the model's data object is a DataHolder; any other type makes it throw
        // ClassCastException out of this method.
        DataHolder model = (DataHolder) iModel.getDataObject();
        String json = model.getData();
        try {
            JSONObject object = new JSONObject(json);
            String text = object.optString("text");

            if (text != null) {
                mContentView.setText(text);
            }

            // Size tags map to sp sizes: "XL" gives 24, "L" gives 20, and any other value,
            // including a missing key, gives 16.
            String size = object.optString("size");
            if (size.equals("XL")) {
                mContentView.setTextSize(24);
            } else if (size.equals("L")) {
                mContentView.setTextSize(20);
            } else {
                mContentView.setTextSize(16);
            }
        } catch (Exception e) {
            mContentView.setText(json);
            mContentView.setTextSize(16);
        }

        // This runs after the JSON branch, so a non-null summary replaces whatever text was set
        // above, while the chosen size stays.
        String text = model.getSummary();
        if (text != null) {
            mContentView.setText(text);
        }

    }

    @Override
    public View getContent() {
        return mContentView;
    }

    class TextContentView extends ViewGroup {
        private TextView textView;

        public TextContentView(Context context) {
            super(context);

            textView = new TextView(context);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(DisplayUtil.getDimenPx(R.dimen.talk_content_text_size));
            textView.setIncludeFontPadding(false);
            textView.setTextColor(DisplayUtil.getColorRes(R.color.black_197));
            // mPaddingX comes from the enclosing card and insets the text on both sides within the
            // full card width.
            textView.setPadding(mPaddingX, 0, mPaddingX, 0);
            textView.setLineSpacing(0, 1.2f);

            addView(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // The exact width makes lines wrap and ellipsize at the card width. A height spec of 0
            // is UNSPECIFIED, so the text can take as many lines as it needs.
            textView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), 0);

            // mGap is added only by the outer card. At mGap = 12 and text height 100,
            // the card is 112 tall.
            setMeasuredDimension(measuredWidth, 0 + textView.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DisplayUtil.layoutAt(textView, 0, 0);
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setTextSize(int size) {
            textView.setTextSize(size);
        }
    }
}
