/*
 * Builds a one-row comment bar with a hairline divider on top, a single-line text field on the
 * left and a send label on the right. The children are sized and placed by hand in onMeasure and
 * onLayout rather than by FrameLayout's own rules. Every text change recolours the shared send
 * background and toggles clickability, and both the keyboard's Done action and a throttled tap on
 * the label call submit. submit passes non-blank text to the TextSendListener without a null
 * check, so setTextSendListener must run before the user can send.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;
import unnamed.ThrottledClickListener;

/**
 * 评论输入框视图
 * <p>
 * 包含文本输入框和发送按钮
 */
public class CommentInputView extends FrameLayout {

    /**
     * The four sizes are converted from dp to px once in the constructor; onMeasure always reports
     * barHeight as the bar's height, whatever the parent's height spec says.
     */
    private int barHeight;
    private int horizontalPadding;
    private int sendButtonWidth;
    private int sendButtonHeight;
    private final View divider;
    private final EditText inputField;
    private final TextView sendButton;
    /**
     * updateSendState recolours this drawable in place, so the label's background object never
     * changes after construction.
     */
    private final GradientDrawable sendBackground;

    private TextSendListener sendListener;

    /**
     * 构造函数
     *
     * @param context Android上下文
     */
    public CommentInputView(@NonNull Context context) {
        super(context);

        // 设置背景色为白色
        setBackgroundColor(0xFFFFFFFF);

        // 初始化尺寸常量
        barHeight = DisplayUtil.dpToPx(48);
        horizontalPadding = DisplayUtil.dpToPx(16);
        sendButtonWidth = DisplayUtil.dpToPx(52);
        sendButtonHeight = DisplayUtil.dpToPx(32);

        // 创建分隔线
        divider = new View(getContext());
        divider.setBackgroundColor(0x19000000);
        addView(divider);

        // 创建输入框
        inputField = (EditText) LayoutInflater.from(getContext())
                .inflate(R.layout.view_comment_input, null);
        // A single line plus IME_ACTION_DONE makes Enter raise the Done action, which the listener
        // below turns into a submit instead of a newline.
        inputField.setSingleLine();
        inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputField.setHintTextColor(0xFFA6A6A6);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // 设置输入框发送事件监听
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; returning false for other actions leaves them to the
                // framework.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        inputField.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        // 添加文本变化监听器
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要处理
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled as soon as the length is above zero, even if submit later
                // rejects the text as blank.
                updateSendState(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 不需要处理
            }
        });

        inputField.setTextSize(15);
        inputField.setTextColor(0xFF424242);
        inputField.setHint("评论一下吧：");
        addView(inputField);

        // 创建发送按钮
        sendButton = new TextView(getContext());
        sendButton.setTextColor(0xFFFFFFFF);
        sendButton.setTextSize(14);
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);

        // 设置按钮背景
        sendBackground = new GradientDrawable();
        // The label starts in this colour, and the enabled colour appears only after the first
        // text change calls updateSendState.
        sendBackground.setColor(0x19000000);
        sendBackground.setCornerRadius(DisplayUtil.dpToPx(4));
        sendButton.setBackground(sendBackground);

        // 设置点击事件
        sendButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                submit();
            }
        });

        addView(sendButton);
    }

    /**
     * Setting text fires the text watcher, so the send label's state follows the new text.
     */
    public void setText(String text) {
        inputField.setText(text);
    }

    /**
     * 提交发送事件
     */
    private void submit() {
        // Reads the current field content at the moment of the Done action or the tap.
        String text = inputField.getText().toString();

        // 文本为空时不处理
        if (JsonUtils.isBlank(text)) {
            // Text rejected by JsonUtils.isBlank never reaches the listener.
            return;
        }

        // 通知监听器发送事件
        if (sendListener.onSend(text)) {
            // 发送成功后清空文本
            inputField.setText("");

            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the field's window token, only after the listener
            // returned true and the field was cleared.
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    public void setTextSendListener(TextSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * 更新发送按钮状态
     *
     * @param enabled 是否启用按钮
     */
    private void updateSendState(boolean enabled) {
        if (enabled) {
            // 启用状态
            sendBackground.setColor(0xFF46B5F8);
            sendButton.setClickable(true);
        } else {
            // 禁用状态：灰色背景
            sendBackground.setColor(0x1A000000);
            // Clickability is switched here as well as the colour, so a tap on an empty field does
            // nothing.
            sendButton.setClickable(false);
        }
    }

    /**
     * 测量组件尺寸
     * <p>
     * 设置组件大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever the mode, so the bar fills the space it
        // is offered.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(measuredWidth, barHeight);

        // 测量发送按钮
        DisplayUtil.measureExactly(sendButton, sendButtonWidth, sendButtonHeight);

        // 测量分隔线
        DisplayUtil.measureExactly(divider, measuredWidth, DisplayUtil.dpToPx(1));

        // 测量输入框
        int inputWidth = measuredWidth - sendButtonWidth - horizontalPadding;
        // At 3x density on a 1080 px width, the button is 156 px and the padding 48 px, so the
        // field gets 876 px and the button ends 48 px short of the right edge.
        DisplayUtil.measureExactly(inputField, inputWidth, sendButtonHeight);
    }

    /**
     * 布局组件位置
     * <p>
     * 输入框靠左垂直居中，发送按钮在右侧垂直居中
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 分隔线在顶部
        DisplayUtil.layoutAt(divider, 0, 0);

        // 输入框垂直居中
        int inputY = (getMeasuredHeight() - inputField.getMeasuredHeight()) / 2;
        // The field is centred in the fixed bar: a 48dp bar with a 32dp field leaves an 8dp offset
        // at the top.
        DisplayUtil.layoutAt(inputField, 0, inputY);

        // 发送按钮在输入框右侧垂直居中
        int buttonY = (getMeasuredHeight() - sendButton.getMeasuredHeight()) / 2;
        // The button's x comes from the field's right edge, so the field must be laid out before
        // the button.
        DisplayUtil.layoutAt(sendButton, inputField.getRight(), buttonY);
    }

    /**
     * The field is clicked, cleared and focused before JsonUtils.showKeyboard is called on it, so
     * the keyboard opens on an empty, focused field.
     */
    public void clearAndFocus() {
        inputField.performClick();
        inputField.setText("");
        inputField.requestFocus();
        JsonUtils.showKeyboard(inputField);
    }

    /**
     * Replaces the default hint that the constructor sets.
     */
    public void setHint(String hint){
        inputField.setHint(hint);
    }

    /**
     * 文本发送事件监听接口
     */
    public interface TextSendListener {
        /**
         * 发送回调
         *
         * @param text 要发送的文本
         * @return true 时清空输入框并隐藏键盘
         */
        boolean onSend(String text);
    }
}
