package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.topic.rank.PrizeItem;
import cn.fenbedex.talkmoment.widget.TitleBar;

/**
 * 碎片背包: the prize shards the user owns (ChargeService's saved bag). A row opens the shard's
 * reward page as a sub-page, which back closes first.
 */
public class ShardBagView extends FrameLayout {
    private View subPage;

    public ShardBagView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("碎片背包");
        page.addView(titleBar);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final PrizeItem item : ChargeService.getInstance().getShardBag()) {
            TextView row = new TextView(context);
            row.setTextSize(16);
            row.setTextColor(0xFF424242);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayUtil.dpToPx(16);
            row.setPadding(padding, padding, padding, padding);
            row.setText(item.name + "碎片  " + item.owned + "/" + item.required);
            row.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    subPage = new TaskReward(getContext(), item);
                    addView(subPage);
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(context);
            empty.setText("背包里还没有碎片");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, DisplayUtil.dpToPx(40), 0, 0);
            list.addView(empty);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        page.addView(scrollView);
        addView(page);
    }

    public boolean isSubPageShowing() {
        return subPage != null;
    }

    public void closeSubPage() {
        removeView(subPage);
        subPage = null;
    }
}
