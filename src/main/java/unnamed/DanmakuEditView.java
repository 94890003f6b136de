/*
 * A danmaku bubble whose EditText sits over the inherited textView. Typed text is copied into
 * textView, and textView's natural width then sizes the edit field, the background and the whole
 * view at a fixed 26dp height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

public class DanmakuEditView extends DanmuView{

    private EditText editText;

    public DanmakuEditView(Context context) {
        super(context,false);
        editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(DisplayUtil.dpToPx(12),0, DisplayUtil.dpToPx(12),0);
        editText.setTextColor(Color.WHITE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint("点击编辑弹幕");
        editText.setHintTextColor(0x66ffffff);
        editText.setTextSize(14);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input puts the placeholder back into textView, so the view keeps the
                // placeholder's width instead of shrinking to nothing.
                if(editText.getText().toString().isEmpty()){
                    setText("点击编辑弹幕");
                }else{
                    setText(editText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addView(editText);
        textView.setText("点击编辑弹幕");
        textView.setAlpha(0.5f);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void setForegroundStyle(int i) {
        super.setForegroundStyle(i);

        // The same style index also sets the edit field's text color.
        ViewTools.applyTextColor(editText,i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored. A width spec of 0 is UNSPECIFIED, so textView reports its
        // natural text width, and the edit field and background are given that width and this
        // height.
        int height = DisplayUtil.dpToPx(26);
        textView.measure(0,MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
        int width = textView.getMeasuredWidth();
        DisplayUtil.measureExactly(editText,width,height);
        DisplayUtil.measureExactly(backgroundView,width,height);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After the superclass layout, the edit field is placed at the view's top-left corner.
        DisplayUtil.layoutAt(editText,0,0);
    }

}
