package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A ConfirmDialog whose content is a multi-line text field prefilled with the text to edit. The
 * caller reads getText() from its own action button listener.
 */
public class EditDialog extends ConfirmDialog {
    protected final EditText editText;

    public EditDialog(Context context, String text) {
        super(context);
        editText = new EditText(context);
        editText.setTextSize(15);
        editText.setTextColor(0xff424242);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(3);
        if (text != null) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        setContentView(editText);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
