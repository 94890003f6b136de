package cn.fenbedex.talkmoment.chat.bar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.ChatBarInterface;
import cn.fenbedex.talkmoment.chat.chatroom.ChatRoom;

import unnamed.DisplayUtil;

/**
 * The text input of the chat bar: an edit box and a send button. Sending hands the text to the
 * chat bar's interface and empties the box.
 */
public class InputBar extends LinearLayout {

    private final EditText editText;
    private final TextView sendButton;
    private ChatBarInterface chatBarInterface;
    private ChatRoom chatRoom;
    private boolean open;

    public InputBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(8);
        setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setHint("说点什么...");
        editText.setTextSize(15);
        editText.setSingleLine();
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setTextSize(15);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(padding * 2, 0, padding, 0);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setChatBarInterface(ChatBarInterface chatBarInterface) {
        this.chatBarInterface = chatBarInterface;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        editText.setText("");
    }

    public void open() {
        open = true;
        setVisibility(VISIBLE);
        requestLayout();
    }

    public boolean isOpen() {
        return open;
    }

    public void collapse() {
        open = false;
        setVisibility(GONE);
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public EditText getEditText() {
        return editText;
    }

    private void send() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty() || chatBarInterface == null) {
            return;
        }
        editText.setText("");
        chatBarInterface.onSend(text);
    }
}
