/*
 * Lays out one fans group as a CoordinatorLayout holding a header view, a 40dp tab bar and a
 * CardPagerView, each moved by its own CoordinatorLayout.Behavior. The pager always holds three
 * GroupStreamPanel pages built from the same FansGroupModel. Picking a tab switches the page and
 * refreshes that list, and the first tab's "more" menu changes the main list's type code and
 * refreshes it. Recommendations loaded for the group id decide whether the main list may pin and
 * what its embedded header shows. Score changes from the first two lists go to the header, and
 * when the keyboard appears the header and pager are shifted upward.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.home.user.CardPagerView;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;
import cn.fenbedex.talkmoment.home.user.RecommendRepository;
import cn.fenbedex.talkmoment.home.user.behavior.WaHeaderScrollBehavior;
import cn.fenbedex.talkmoment.home.user.behavior.WaHeaderTabViewBehavior;
import cn.fenbedex.talkmoment.home.user.behavior.WaHeaderViewPagerBehavior;
import cn.fenbedex.talkmoment.widget.OptionListView;
import cn.fenbedex.talkmoment.widget.TabBarView;

import java.util.ArrayList;

import unnamed.ColorCallback;
import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.KeyboardHelper;

/**
 * 圈子详情的容器 包含 隐藏的图 和 viewPager 页
 */

public class FansGroupContainer extends CoordinatorLayout implements ColorCallback {
    private FansGroupConfig config;

    public final CardPagerView viewPager;

    /**
     * This view is not a direct child: it is installed as the header inside mainList.
     */
    private final FansGroupHeaderView recommendView;

    private final FansGroupView2 headerView;
    private final TabBarView tabBar;
    private final GroupStreamPanel mainList;
    private final GroupStreamPanel memberList;
    private final GroupStreamPanel pendingList;

    private CoordinatorLayout.LayoutParams viewPagerParams;
    /**
     * Kept so updateLayoutOffsets can make the tab bar follow the header after a manual
     * translation.
     */
    private WaHeaderTabViewBehavior tabBehavior;

    /**
     * Fed every size change so it can tell whether the soft keyboard is shown.
     */
    private KeyboardHelper insetHelper;

    /**
     * Index of the menu option last applied; it starts at 0, which matches the type 9 the main
     * list is created with.
     */
    private int filterIndex = 0;

    public FansGroupContainer(final Context context, final FansGroupModel model, WaHeaderTabViewBehavior tabBehavior, final boolean isAuditor) {
        super(context);
        setBackgroundColor(0xffe5e5e5);
        this.tabBehavior = tabBehavior;
        insetHelper = new KeyboardHelper(context);

        headerView = new FansGroupView2(context, model);
        headerView.setTag("head");
        addView(headerView, this.createLayoutParams(new WaHeaderScrollBehavior()));

        viewPager = new CardPagerView(context);

        // Type 9 is also what menu option 0 selects, so the initial list and the "全部" filter
        // agree.
        mainList = new GroupStreamPanel(model.groupId, context, 9);
        mainList.setIsGroup(true);
        recommendView = new FansGroupHeaderView(getContext(), mainList.getListBridge(), isAuditor, model.groupId);
        mainList.setHeaderView(recommendView);
        mainList.setIsAuditor(isAuditor);
        // A change in pinning reloads recommendations, which recomputes canPin and the recommend
        // header.
        mainList.setTopChangeListener(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // 圈子置顶有变化
                loadRecommendations(model);
            }
        });
        mainList.setmScoreChangeListaner(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                headerView.setItemJSONData(result);
            }
        });
        mainList.setGroupModel(model);
        viewPager.addPage(mainList);

        memberList = new GroupStreamPanel(model.groupId, context, 5);
        memberList.setIsAuditor(isAuditor);
        memberList.setIsGroup(true);
        memberList.setGroupModel(model);
        // Both the main list and this list push score changes into the same header view.
        memberList.setmScoreChangeListaner(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                headerView.setItemJSONData(result);
            }
        });
        viewPager.addPage(memberList);

        pendingList = new GroupStreamPanel(model.groupId, context, 6);
        // This panel is always built as an auditing list, whatever isAuditor says. Unlike the
        // other two, it is refreshed at construction rather than only on tab selection.
        pendingList.setIsAuditor(true);
        pendingList.setNeedAudit(true);
        pendingList.setIsGroup(true);
        pendingList.refresh();
        pendingList.setGroupModel(model);

        pendingList.setNumberChangedListener(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // A change in the pending count clears the badge on tab 2.
                tabBar.clearBadge(2);
            }
        });

        pendingList.setDataChangeListener(new GroupStreamPanel.DataChangeListener() {
            @Override
            public void onEmpty() {
                // no-op
            }

            @Override
            public void onDataLoaded(ArrayList models) {
                // no-op
            }

            @Override
            public void onIdSelected(long id) {
                // The long passed to onIdSelected is narrowed to int and used as tab 2's badge
                // count.
                tabBar.setBadgeCount(2, (int)id);
            }
        });

        viewPager.addPage(pendingList);

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("全部");
        tabs.add("精华");
        // The third tab is added only for auditors, while the pager always has three pages.
        if (isAuditor) {
            tabs.add("待选");
        }

        tabBar = new TabBarView(context, tabs, new TabBarView.OnTabListener() {
            @Override
            public void onTabSelected(int index, String name) {
                viewPager.setCurrentItem(index);

                if (index == 0) {
                    // Tab 0 refreshes the main list at once and reloads recommendations 300 ms
                    // later on this view's handler.
                    mainList.refresh();

                    postDelayed(new DelayedTask() {
                        @Override
                        public void execute() {
                            loadRecommendations(model);
                        }
                    }, 300);

                } else if (index == 1) {
                    memberList.refresh();

                } else if (index == 2) {
                    pendingList.refresh();

                    // Only opening tab 2 records a tracking event.
                    EventTracker.getInstance().track(context, "fanquan_admin_tab");

                }

            }

            @Override
            public void onMoreClick(int index) {
                final OptionListView optionList = new OptionListView(context);

                // The menu gets three options when the group has a host and two when it does not,
                // so the same index can mean different filters.
                if (model.hasHost()) {
                    optionList.setList(new String[]{"全部", "只看圈主", "时间倒序"});
                } else {
                    optionList.setList(new String[]{"全部", "时间倒序"});
                }


                optionList.setSelectListener(new OptionListView.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String name) {
                        // Picking the option already in force does nothing, so no redundant
                        // refresh happens.
                        if (index == filterIndex) {
                            return;
                        }

                        filterIndex = index;
                        // The first tab's label is replaced by the chosen option's name.
                        tabBar.setFirstText(name);

                        // With a host, options 0, 1 and 2 map to types 9, 7 and 10. Without a
                        // host, 0 and 1 map to 9 and 10, so "时间倒序" ends as type 10 in both menus.
                        if (model.hasHost()) {
                            if (index == 0) {

                                mainList.setType(9);

                            } else if (index == 1) {

                                mainList.setType(7);

                            } else if (index == 2) {
                                mainList.setType(10);
                            }

                        } else {
                            if (index == 0) {
                                mainList.setType(9);
                            } else if (index == 1) {
                                mainList.setType(10);

                            }
                        }


                        mainList.refresh();
                    }
                });

                optionList.show();
            }

        });

        // The "more" affordance belongs to the first tab, which matches onMoreClick acting on
        // mainList.
        tabBar.setMoreIndex(0);
        tabBar.setTag("tab");
        LayoutParams tabParams = this.createLayoutParams(tabBehavior);
        tabParams.height = DisplayUtil.dpToPx(40);
        addView(tabBar, tabParams);

        viewPagerParams = this.createLayoutParams(new WaHeaderViewPagerBehavior());
        // This first height is screen minus status bar minus 88dp; onMeasure recomputes it from
        // the real height spec before every measure.
        viewPagerParams.height = DisplayUtil.getScreenHeight() - DisplayUtil.getStatusBarHeight() - DisplayUtil.dpToPx(88);
        addView(viewPager, viewPagerParams);

        // Registering as a ColorCallback routes the model's colour changes to onBgColorChanged and
        // onFrontColorChanged.
        model.addListener(this);
    }

    public GroupStreamPanel getMainRecycleView() {
        return mainList;
    }

    private void loadRecommendations(final FansGroupModel groupModel) {
        RecommendRepository.getInstance().loadRecommendations(groupModel.groupId, new RecommendRepository.Callback() {
            @Override
            public void onRecommendLoaded(final ArrayList<CardFeed> result, long filteredCount) {

                // More than two active groups disables pinning, so 3 active gives canPin false and
                // 2 gives true.
                int activeGroupNums = FansGroupManager.getInstance().countActiveFansGroups(result);
                if (activeGroupNums > 2) {
                    mainList.canPin = false;
                } else {
                    mainList.canPin = true;
                }

                // The header is cleared only when there are fewer than 3 results and none are
                // active. For example, 2 results with 0 active clears it, while 2 results with 1
                // active still builds items.
                if (result.size() < 3) {
                    if (activeGroupNums == 0) {
                        recommendView.clearTopModels();
                        return;
                    }
                }

                // All results are passed, with their full count and the constant 4, to build the
                // header's models.
                ArrayList<ChatItemModel> list = RecommendRepository.getInstance().buildItems(result, result.size(), 4);
                recommendView.setTopModels(list);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void setCurrentIndex(int index) {
        // Indices outside 0 to 3 are dropped before touching the tab bar or the pager.
        if (index < 0 || index > 3) {
            return;
        }

        tabBar.setCurrentIndex(index);
        // Passing false switches the page without a smooth-scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recommendView.reloadList();
        headerView.recycleImages();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager height is set on its params before super.onMeasure so CoordinatorLayout
        // measures it with the new value: at 3x, a 2200 px spec minus a 72 px status bar and 264
        // px gives 1864 px.
        viewPagerParams.height = MeasureSpec.getSize(heightMeasureSpec) - DisplayUtil.getStatusBarHeight() - DisplayUtil.dpToPx(88);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        insetHelper.onSizeChanged(w, h, oldw, oldh);
        // Offsets are applied only in the keyboard-shown case; this method does nothing else on
        // other size changes.
        if (insetHelper.isKeyboardShown()) {
            updateLayoutOffsets();
        }
    }

    private void updateLayoutOffsets() {
        final int titleHeight = DisplayUtil.getStatusBarHeight() + DisplayUtil.getActionBarHeight();

        // The shift is the header height minus status plus action bar height. A 900 px header with
        // a 240 px title area moves the header and pager up 660 px, leaving 240 px of header
        // visible.
        int translationY = this.headerView.getMeasuredHeight() - titleHeight;
        headerView.setTranslationY(-translationY);

        viewPager.setTranslationY(-translationY);

        // The tab bar's behaviour is invoked directly because translations alone do not notify
        // dependent views.
        tabBehavior.onDependentViewChanged(this, tabBar, headerView);
    }

    public CoordinatorLayout.LayoutParams createLayoutParams(CoordinatorLayout.Behavior behavior) {
        // Every child gets MATCH_PARENT in both directions, and its behaviour decides the real
        // position; the tab bar and pager override only the height.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);

        params.setBehavior(behavior);

        return params;
    }

    public void setConfig(FansGroupConfig config) {
        this.config = config;

        // 需要重新加载 配置
        if (config.reloadOnChange) {
            // The header is reloaded only when the new config asks for it; otherwise the config is
            // just stored.
            headerView.reloadGroup();
        }
    }

    public void refreshCurrentTab() {
        headerView.refreshAuditStatus();
        // The header's audit status is refreshed on every call, but the main list only when page 0
        // is showing.
        if (viewPager.getCurrentItem() != 0) {
            return;
        }

        mainList.refresh();
    }

    @Override
    public void onBgColorChanged(int bgColor) {
        this.setBackgroundColor(bgColor);
    }

    @Override
    public void onFrontColorChanged(int frontColor) {
        // The model's front colour becomes the tab bar's highlight colour.
        this.tabBar.setHighLightColor(frontColor);
    }
}
