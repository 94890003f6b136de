package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.topic.rank.PrizeItem;
import cn.fenbedex.talkmoment.widget.TitleBar;

/**
 * The reward page of a prize shard: how many of the required shards the user owns.
 */
public class TaskReward extends LinearLayout {

    public TaskReward(Context context, PrizeItem prize) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(prize.name);
        addView(titleBar);

        TextView progress = new TextView(context);
        progress.setTextSize(18);
        progress.setTextColor(0xFF424242);
        progress.setGravity(Gravity.CENTER);
        progress.setPadding(0, DisplayUtil.dpToPx(40), 0, DisplayUtil.dpToPx(12));
        progress.setText("已拥有 " + prize.owned + "/" + prize.required + " 个碎片");
        addView(progress);

        TextView hint = new TextView(context);
        hint.setTextSize(14);
        hint.setTextColor(0xFF808080);
        hint.setGravity(Gravity.CENTER);
        hint.setText(prize.owned >= prize.required ? "碎片已集齐，可兑换" + prize.name : "集齐" + prize.required + "个碎片即可兑换" + prize.name);
        addView(hint);
    }
}
