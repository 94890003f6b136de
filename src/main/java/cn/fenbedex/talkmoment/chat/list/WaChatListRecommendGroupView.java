/*
 * Shows a "为你推荐" card with a horizontal list of recommended groups that first fills from the
 * item's JSON content and then pages in more from the server. setData clears the list and parses
 * the content array. When the footer asks for more, loadMore sends the item's ChatDataWrapper id
 * and cursor to SessionParser.fetchRecommendGroups and appends the reply. mCurrentChatModel
 * records which item is bound, so replies for an earlier item are dropped, and mIsRequestBack lets
 * only one request run at a time.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.flow.FlowActions.FlowActionCallback;
import cn.fenbedex.talkmoment.chat.data.ChatDataWrapper;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.SpacingDecoration;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaShareUserCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.SessionParser;

public class WaChatListRecommendGroupView extends WaChatBasicCard {
    private RecommendContentView mContentView;
    /**
     * Data wrapper of the item now bound; loadMore compares each reply's wrapper with it by
     * identity.
     */
    private ChatDataWrapper mCurrentChatModel;

    private int mOffSetY = DisplayUtil.dpToPx(4);


    public WaChatListRecommendGroupView(Context context) {
        super(context, "commend_group");

        mContentView = new RecommendContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cardWidth = MeasureSpec.getSize(widthMeasureSpec);

        DisplayUtil.measureExactly(mContentView, cardWidth, 0);

        // Card height follows the content view, with mOffSetY above and below it.
        setMeasuredDimension(cardWidth, mContentView.getMeasuredHeight() + mOffSetY * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, 0, mOffSetY);
    }

    @Override
    public void setModel(ChatItemModel model) {
        // The whole item goes to the group list, which both reads its content and keeps it for
        // paging.
        mContentView.mGroupList.setData(model);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    class RecommendContentView extends ViewGroup {
        private RecycleGroupsView mGroupList;
        private TextView mTitleView;

        public RecommendContentView(Context context) {
            super(context);

            mTitleView = new TextView(context);
            mTitleView.setText("为你推荐");
            mTitleView.setTextSize(14);
            mTitleView.setTextColor(0xff424242);
            addView(mTitleView);

            mGroupList = new RecycleGroupsView(context);
            addView(mGroupList);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            mTitleView.measure(viewWidth, 0);

            // The list gets a fixed 300dp height at full width.
            DisplayUtil.measureExactly(mGroupList, viewWidth, DisplayUtil.dpToPx(300));

            // Height is the title, plus the 16dp gap that onLayout also uses, plus the list.
            setMeasuredDimension(viewWidth, mTitleView.getMeasuredHeight() + mGroupList.getMeasuredHeight() + DisplayUtil.dpToPx(16));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = DisplayUtil.dpToPx(16);
            int y = 0;
            DisplayUtil.layoutAt(mTitleView, x, y);

            x = (getMeasuredWidth() - mGroupList.getMeasuredWidth()) / 2;
            y += mTitleView.getMeasuredHeight() + DisplayUtil.dpToPx(16);
            DisplayUtil.layoutAt(mGroupList, x, y);
        }
    }

    class RecycleGroupsView extends WaRecycleView<FansGroupModel> {
        private FooterView mFooterView;
        /**
         * True when no page request is running. It is cleared before a request and set again when
         * the reply arrives or when setData rebinds.
         */
        private boolean mIsRequestBack;
        private ChatItemModel mCardData;


        public RecycleGroupsView(Context context) {
            super(context);

            setOrientation(OrientationHelper.HORIZONTAL);

            mFooterView = new FooterView(context, true);
            mFooterView.setHintText("···");
            mFooterView.setActionInterface(new FlowActionCallback() {
                @Override
                public void onAction() {
                    // More pages are requested only after the initial content produced groups; an
                    // empty list never pages.
                    if(mAdapter.isEmpty())
                        return;

                    // a request is still running
                    if(!mIsRequestBack)
                        return;

                    mIsRequestBack = false;
                    mFooterView.showLoading();

                    // The wrapper is refreshed from the bound item before each request, so the
                    // stale-reply check in loadMore compares against the current item.
                    Object object = mCardData.getChatData();
                    if(object instanceof  ChatDataWrapper) {
                        mCurrentChatModel = (ChatDataWrapper)object;
                        loadMore((ChatDataWrapper)object);
                    }
                }
            });

            setFooterView(mFooterView);

            addItemDecoration(new SpacingDecoration(DisplayUtil.dpToPx(8), 3));
        }

        private void loadMore(final ChatDataWrapper model) {
            SessionParser.fetchRecommendGroups(model.id, model.cursor, new HttpHelper.ResultCallback() {
                @Override
                public void onResult(Exception e, String s) {
                    // ignore answers for a model that is no longer shown
                    if(model != mCurrentChatModel)
                        return;

                    // A dropped stale reply leaves the flag false, but setData has already reset
                    // it for the new item.
                    mIsRequestBack = true;

                    if(e != null || s == null) {
                        mFooterView.showError();
                        return;
                    }

                    JSONArray array = JsonUtils.parseArray(s);
                    if(array == null) {
                        mFooterView.showError();
                        return;
                    }

                    // A page of fewer than four entries is treated as the last one; its groups are
                    // still added below.
                    if(array.length() < 4) {
                        mFooterView.showNoMore();
                    }

                    ArrayList<FansGroupModel> groups = new ArrayList<>();
                    for (int i = 0; i < array.length(); i ++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);

                            FansGroupModel group = FansGroupManager.toGroupModel(obj);
                            // The recommendation reason is stored as the title, as in setData.
                            group.title = obj.optString("reason");
                            groups.add(group);

                        } catch (JSONException e1) {

                        }
                    }

                    if(groups.isEmpty()) {
                        mFooterView.showNoMore();
                        return;
                    }

                    // Unless this was the last page, the footer goes back to loading, so the next
                    // scroll to the end can request more.
                    if(array.length() >= 4)
                        mFooterView.showLoading();
                    // The cursor advances by the number of entries received, not the number of
                    // groups parsed: 4 entries with one bad object move it by 4 but add only 3
                    // groups. The cursor lives on the wrapper, so it stays with the item between
                    // bindings.
                    model.cursor += array.length();
                    mAdapter.addAll(groups);
                }
            });
        }

        @Override
        protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
            return new WaShareUserCard(getContext(), false);
        }

        public void setData(ChatItemModel cardData) {
            // Scrolling back to the start before clearing keeps a reused list from opening at the
            // old scroll offset.
            if(mAdapter.size() > 0)
                scrollToPosition(0);

            mCardData = cardData;

            Object object = mCardData.getChatData();
            if(object instanceof  ChatDataWrapper) {
                mCurrentChatModel = (ChatDataWrapper)object;
            }

            // Reset unconditionally, so paging works for the new item even while a reply for the
            // previous one is still outstanding.
            mIsRequestBack = true;
            mAdapter.clear();
            mFooterView.reset();


            ArrayList<FansGroupModel> groups = new ArrayList<>();
            try {
                // A JSONException ends parsing; groups read before it are still shown.
                JSONArray array = new JSONArray(cardData.getContent());

                for (int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    String groupId = obj.optString("group");
                    // Entries without a group id are skipped.
                    if(JsonUtils.isEmpty(groupId))
                        continue;

                    FansGroupModel group = new FansGroupModel();
                    group.groupId = groupId;
                    group.groupName = obj.optString("name");
                    group.avatarUrl = obj.optString("avatar");
                    group.description = obj.optString("desc");
                    group.title = obj.optString("reason");

                    groups.add(group);
                }
            } catch (JSONException e) {

            }

            // With no groups the list stays empty, and the footer then refuses to page.
            if(groups.isEmpty())
                return ;

            mAdapter.addAll(groups);
        }
    }

}
