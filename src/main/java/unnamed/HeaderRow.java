package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * The small grey heading above a list section.
 */
public class HeaderRow extends TextView {

    public HeaderRow(Context context, String title) {
        super(context);
        setText(title);
        setTextSize(13);
        setTextColor(0xff999999);
        int padding = DisplayUtil.dpToPx(16);
        setPadding(padding, DisplayUtil.dpToPx(12), padding, DisplayUtil.dpToPx(6));
    }
}
