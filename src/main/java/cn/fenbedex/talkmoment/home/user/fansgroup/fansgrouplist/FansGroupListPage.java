package cn.fenbedex.talkmoment.home.user.fansgroup.fansgrouplist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fans.detail.member.GroupUserLoader;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupListItemView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.LoadCallback;

/**
 * 我/TA加入的圈子: the groups its loader pages in, one card each, the next page loading at the end
 * of the list; a card opens its group.
 */
public class FansGroupListPage extends LinearLayout {

    private final WaRecycleView<FansGroupModel> listView;

    private GroupUserLoader provider;

    public FansGroupListPage(Context context, String title) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff1f3f5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle(title);
        titleBar.setBackgroundColor(Color.WHITE);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSelfFansGroupListItemView(getContext());
            }
        };
        listView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, View view) {
                FansGroupManager.getInstance().enterGroupByName(getContext(), ((FansGroupModel) model).groupId);
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (provider != null && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    provider.loadMore();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setProvider(GroupUserLoader provider) {
        this.provider = provider;
        provider.addListener(new LoadCallback.ListChangeListener<FansGroupModel>() {
            @Override
            public void onListLoaded(ArrayList<FansGroupModel> list) {
                if (list != null) {
                    listView.getAdapter().addAll(list);
                }
            }

            @Override
            public void onFirstLoad(boolean empty, boolean failed) {
            }

            @Override
            public void onItemReceived(FansGroupModel item) {
            }
        });
        provider.loadMore();
    }
}
