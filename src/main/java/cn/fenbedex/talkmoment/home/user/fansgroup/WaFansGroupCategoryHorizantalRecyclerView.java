package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;

import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

/**
 * The horizontal row of group categories on the discovery page.
 */
public abstract class WaFansGroupCategoryHorizantalRecyclerView extends WaHorizonalRecycleView<WaFansGroupPage.CategoryInfo, Object> {

    public WaFansGroupCategoryHorizantalRecyclerView(Context context) {
        super(context);
    }
}
