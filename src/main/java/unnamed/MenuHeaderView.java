package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

/**
 * The header of a side menu below the status bar: an icon and a bold title in one row.
 */
public class MenuHeaderView extends LinearLayout {

    public MenuHeaderView(Context context, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        setPadding(padding, DisplayUtil.getStatusBarHeight(), padding, 0);
        setMinimumHeight(DisplayUtil.getStatusBarHeight() + DisplayUtil.dpToPx(56));

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.head_default);
        int size = DisplayUtil.dpToPx(32);
        LayoutParams imageParams = new LayoutParams(size, size);
        imageParams.rightMargin = DisplayUtil.dpToPx(12);
        addView(imageView, imageParams);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextSize(20);
        textView.setTextColor(0xff424242);
        textView.getPaint().setFakeBoldText(true);
        addView(textView);
    }
}
