package unnamed;

import android.content.Context;

/**
 * A one-line EditDialog with a hint, used for short codes.
 */
public class InputDialog extends EditDialog {

    public InputDialog(Context context, String text, String hint) {
        super(context, text);
        editText.setMinLines(1);
        editText.setSingleLine();
        setHint(hint);
    }
}
