/*
 * Stacks an optional title bar, a horizontal tab strip and a StateLayout content area from top to
 * bottom, with an 8dp gap above the content. Category names come from FansGroupManager. The first
 * one becomes selectedTab, and ensureTabsLoaded asks for categories again only while selectedTab
 * is null or empty. Selecting a tab records its name and sets the pull list refreshing.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaPullRecycleView;
import cn.fenbedex.talkmoment.widget.TabBarView;
import cn.fenbedex.talkmoment.widget.TitleBar;
import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.StateLayout;

/**
 * 带分类 tab 的圈子列表布局
 */

public class FansGroupListLayout extends ViewGroup {
    private TitleBar header;

    /**
     * Holds at most one TabBarView; a reload removes the old strip before adding the new one.
     */
    private HorizontalScrollView tabScroll;
    private TabBarView tabView;

    private WaPullRecycleView pullList;

    // 是否存在头部
    private boolean hasHeader = false;

    private String selectedTab;

    private StateLayout contentList;

    protected FansGroupListLayout() {
        super(null);
    }

    private void loadTabs() {
        FansGroupManager.getInstance().loadCategoriesWithGroups(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // A null result leaves the current tabs and selection untouched.
                if (result == null) {
                    return;
                }

                ArrayList<String> categoryList = (ArrayList) result;

                tabView = new TabBarView(getContext(), categoryList, new TabBarView.OnTabListener() {
                    @Override
                    public void onTabSelected(int index, String name) {
                        selectedTab = name;

                        ensureTabsLoaded();

                        // 选中项变化，刷新
                        pullList.setRefreshing(true);

                    }

                    @Override
                    public void onMoreClick(int index) {

                    }
                });

                // With no categories, the new TabBarView is never attached and selectedTab keeps
                // its old value.
                if (categoryList.size() == 0) {
                    return;
                }

                if (tabScroll.getChildCount() > 0) {
                    tabScroll.removeAllViews();
                }

                tabScroll.addView(tabView);

                // With a non-empty first name, the ensureTabsLoaded call that follows does
                // nothing. An empty first name would start another category load.
                selectedTab = categoryList.get(0);
                ensureTabsLoaded();
            }
        });
    }

    private void ensureTabsLoaded() {
        if (selectedTab == null || selectedTab.length() == 0) {
            loadTabs();
        }
    }

    /**
     * Used as the tab strip's exact measured height.
     */
    private int scrollOffset;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(header, width, 0);
        DisplayUtil.measureExactly(tabScroll, width, scrollOffset);

        if (hasHeader) {
            // Content height is what remains after header, strip and 8dp: 2000 − 150 − 120 − 24
            // leaves 1706 px at 3x.
            DisplayUtil.measureExactly(contentList, width, height - header.getMeasuredHeight() - tabScroll.getMeasuredHeight() - DisplayUtil.dipToPx(8));
        } else {
            DisplayUtil.measureExactly(contentList, width, height - tabScroll.getMeasuredHeight() - DisplayUtil.dipToPx(8));
        }

        // 8dp is taken from the content height, matching the 8dp gap above the content in onLayout.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int topPos, int right, int bottom) {
        int top = 0;

        // Without a header, the tab strip starts at the top edge.
        if (hasHeader) {
            DisplayUtil.layoutAt(header, 0, 0);
            top += header.getMeasuredHeight();
        }

        DisplayUtil.layoutAt(tabScroll, 0, top);
        top += tabScroll.getMeasuredHeight();

        // With the numbers above, the content starts at 150 + 120 + 24 = 294 and ends at 2000,
        // filling the view exactly.
        DisplayUtil.layoutAt(contentList, 0, top + DisplayUtil.dipToPx(8));
    }


}
