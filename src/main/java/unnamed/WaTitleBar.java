package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The header of a list screen: the menu header's icon and title, and an optional "more" button at
 * the end that runs a task.
 */
public class WaTitleBar extends MenuHeaderView {

    private final ImageView moreView;

    public WaTitleBar(Context context, String title) {
        super(context, title);
        View spacer = new View(context);
        addView(spacer, new LinearLayout.LayoutParams(0, 1, 1));
        moreView = new ImageView(context);
        moreView.setVisibility(GONE);
        int size = DisplayUtil.dpToPx(32);
        addView(moreView, new LinearLayout.LayoutParams(size, size));
    }

    public void setMoreIcon(int resId) {
        moreView.setImageResource(resId);
        moreView.setVisibility(VISIBLE);
    }

    public void setMoreRunnable(final Runnable task) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.run();
            }
        });
    }
}
