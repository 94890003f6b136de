/*
 * Builds a white header stacked top to bottom: up to three tappable recommend rows, a placeholder
 * text when the recommend data is empty, a TopPostListView of top posts, and a 44dp album entry.
 * The constructor starts loading the group's top posts through FansGroupManager, while
 * setTopModels and clearTopModels rebuild or drop the recommend rows. onMeasure and onLayout must
 * follow the same order and the same 12dp top and 16dp bottom padding, which appear only while
 * recommend rows exist. Tapping a recommend row opens a GroupNotificationDetailView; tapping the
 * top-post list or the album entry opens the group's AlbumPageView.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.group.CardActionListener;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

public class FansGroupHeaderView extends FrameLayout {

    private List<RecommendGroupItemView> recommendViews = new ArrayList<>();

    private TopPostListView groupListView;

    private AlbumEntryView albumEntryView;

    private TextView emptyView;

    /**
     * Exact height given to the album entry in onMeasure.
     */
    private final int headerItemHeight = DisplayUtil.dipToPx(44);

    private boolean isFan;

    /**
     * Passed on to every detail page opened from a recommend row.
     */
    private CardActionListener lastPageListBridge;

    public FansGroupHeaderView(@NonNull Context context, CardActionListener listener, boolean isFan, String groupId) {
        super(context);

        setBackgroundColor(Color.WHITE);

        this.isFan = isFan;

        lastPageListBridge = listener;

        groupListView = new TopPostListView(context, listener, isFan);

        // Forwards the tap to the album entry, so both views open the same album page;
        // albumEntryView is assigned below, before any click can occur.
        groupListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                albumEntryView.performClick();
            }
        });

        addView(groupListView);

        albumEntryView = new AlbumEntryView(getContext());
        albumEntryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumPageView cardFeedListView = new AlbumPageView(getContext(), groupId);
                AppContext.getInstance().openPage(cardFeedListView);
            }
        });

        addView(albumEntryView);

        loadGroupList(groupId);
    }

    private void loadGroupList(String groupId) {
        FansGroupManager.getInstance().loadTopPosts(groupId, new DataCallback<JSONArray>() {
            @Override
            public void onResult(Exception error, JSONArray result) {
                // The error argument is not read, so a failed load is handled like an empty
                // result: the list shows its empty state and the album entry is hidden.
                if (result != null && result.length() != 0) {
                    groupListView.setDatas(result);
                } else {
                    groupListView.showEmpty();
                    albumEntryView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A height spec of 0 is MeasureSpec.UNSPECIFIED, so each child below picks its own height;
        // recommend rows always report their fixed 26dp.
        int recommendItemHeight = 0;
        for(RecommendGroupItemView itemView : recommendViews) {
            itemView.measure(widthMeasureSpec, 0);
            recommendItemHeight += itemView.getMeasuredHeight();
        }

        groupListView.measure(widthMeasureSpec, 0);

        DisplayUtil.measureExactly(albumEntryView, width, headerItemHeight);

        int emptyHeight = 0;
        if (emptyView != null) {
            emptyView.measure(widthMeasureSpec, 0);
            emptyHeight = emptyView.getMeasuredHeight();
        }

        // A GONE album entry adds no height, but it is still measured and laid out.
        int heightWithoutRecommend = recommendItemHeight + emptyHeight + groupListView.getMeasuredHeight() + (albumEntryView.getVisibility() == GONE ? 0 : albumEntryView.getMeasuredHeight());

        // Example at density 1 with two rows (52), a 200px list and a 44px album entry: 296 + 12 +
        // 16 = 324.
        setMeasuredDimension(width, recommendViews.size() > 0 ? heightWithoutRecommend + DisplayUtil.dipToPx(12) + DisplayUtil.dipToPx(16) : heightWithoutRecommend);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children share x = 0, and ty accumulates each child's measured height in the order used
        // by onMeasure.
        int tx = 0, ty = 0;
        if (recommendViews.size() > 0) {
            ty += DisplayUtil.dipToPx(12);
        }
        for (RecommendGroupItemView itemView : recommendViews) {
            DisplayUtil.layoutAt(itemView, tx, ty);
            ty += itemView.getMeasuredHeight();
        }

        if (recommendViews.size() > 0) {
            ty += DisplayUtil.dipToPx(16);
        }

        if (emptyView != null) {
            DisplayUtil.layoutAt(emptyView, tx, ty);
            ty += emptyView.getMeasuredHeight();
        }

        DisplayUtil.layoutAt(groupListView, tx, ty);

        ty += groupListView.getMeasuredHeight();
        DisplayUtil.layoutAt(albumEntryView, tx, ty);
    }

    /**
     * Every call first discards the previous rows and placeholder, so repeated calls do not stack.
     * Each element's model is cast to CardFeed, and only the first three are shown.
     */
    public void setTopModels(ArrayList<ChatItemModel> dataSource) {
        if (emptyView != null) {
            removeView(emptyView);
            emptyView = null;
        }
        for (RecommendGroupItemView itemView : recommendViews) {
            removeView(itemView);
        }
        recommendViews.clear();

        int count = Math.min(dataSource.size(), 3);
        for (int i = 0; i < count; i++) {
            addRecommendItem((CardFeed) dataSource.get(i).getModel());
        }

        // The placeholder text view is not added to recommendViews; this method replaces it, but
        // removing rows in clearTopModels leaves it in place.
        if (dataSource.size() == 0) {
            TextView textView = new TextView(getContext());
            textView.setText("这里还没有任何内容");
            textView.setTextSize(14);
            textView.setTextColor(0xffa6a6a6);
            textView.setGravity(Gravity.CENTER);
            DisplayUtil.setRoundRadiusBackground(textView, 0xfff1f3f5, DisplayUtil.dpToPx(8));
            emptyView = textView;
            addView(textView);
        }
    }

    /**
     * Returns the first non-blank summary in the list. If there is none, it returns the data of
     * the first item of type "text", or null when neither exists.
     */
    private String findSummary(ArrayList<DataHolder> dataSource) {
        for (int i = 0; i < dataSource.size(); i++) {
            DataHolder dataHolder = dataSource.get(i);
            if (dataHolder.getSummary() != null && !JsonUtils.isBlank(dataHolder.getSummary())) {
                return dataHolder.getSummary();
            }
        }

        for (int i = 0; i < dataSource.size(); i++) {
            DataHolder dataHolder = dataSource.get(i);
            if (dataHolder.getType().equals("text")) {
                return dataHolder.getData();
            }
        }
        return null;
    }

    /**
     * Unlike setTopModels, this method calls requestLayout itself after removing the rows.
     */
    public void clearTopModels() {
        for (RecommendGroupItemView itemView : recommendViews) {
            removeView(itemView);
        }
        recommendViews.clear();
        requestLayout();
    }

    public void reloadList() {
        this.groupListView.reload();
    }

    private void addRecommendItem(final CardFeed item) {
        RecommendGroupItemView itemView = new RecommendGroupItemView(getContext());
        itemView.bindModel(item);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped before any page is created.
                if (JsonUtils.isFastClick()) {
                    return;
                }

                if (item != null) {
                    // The detail page gets the fan flag and the bridge captured in the
                    // constructor.
                    GroupNotificationDetailView detailView = new GroupNotificationDetailView(getContext(), item, isFan);
                    detailView.setLastPageListBridge(lastPageListBridge);
                    AppContext.getInstance().openPage(detailView);
                    // Called after openPage has shown the page.
                    detailView.resetCommentInput();
                }
            }
        });
        recommendViews.add(itemView);
        addView(itemView);
    }

    class RecommendGroupItemView extends FrameLayout {

        /**
         * Fixed row height, which is always reported by onMeasure whatever the height spec.
         */
        private final int itemHeight = DisplayUtil.dipToPx(26);

        private TextView titleView;
        private ImageView icon;

        public RecommendGroupItemView(@NonNull Context context) {
            super(context);

            icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.qz_qunsheng);
            addView(icon);

            titleView = new TextView(getContext());
            titleView.setTextColor(0xff424242);
            titleView.setTextSize(13);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView);
        }

        public void bindModel(CardFeed item) {
            ArrayList<DataHolder> iconList = item.content.items;
            String summary = findSummary(iconList);
            titleView.setText(summary);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            DisplayUtil.measureExactly(icon, DisplayUtil.dipToPx(28), DisplayUtil.dipToPx(16));
            // The title gets what remains after 16dp margins on both sides, the icon and a 4dp
            // gap; at density 1 with a 360px width: 360 - 32 - 28 - 4 = 296px.
            int maxTitleWidth = width - DisplayUtil.dipToPx(16) * 2 - icon.getMeasuredWidth() - DisplayUtil.dipToPx(4);
            titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(width, itemHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The icon sits 16dp from the left and is centered vertically; the title starts 4dp
            // right of it.
            DisplayUtil.layoutAt(icon, DisplayUtil.dipToPx(16), (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(titleView, icon.getRight() + DisplayUtil.dipToPx(4), (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2);
        }
    }

    class AlbumEntryView extends FrameLayout {

        private TextView label;
        private ImageView icon;

        public AlbumEntryView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            label = new TextView(getContext());
            label.setText("浏览相册");
            label.setGravity(Gravity.CENTER);
            addView(label);

            icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.qz_arrow);
            addView(icon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height comes from the parent's spec, which FansGroupHeaderView sets exactly to
            // 44dp.
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Passes the UNSPECIFIED mode constant as both specs, leaving the label free to take
            // its natural text size.
            label.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            DisplayUtil.measureSquare(icon, DisplayUtil.dipToPx(10));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The label, a 2dp gap and the arrow are centered as one group. Example: label 60px,
            // icon 10px, gap 2px gives 72px; in a 360px row the label starts at (360 - 72) / 2 =
            // 144.
            int contentWidth = label.getMeasuredWidth() + icon.getMeasuredWidth() + DisplayUtil.dipToPx(2);
            DisplayUtil.layoutAt(label, (getMeasuredWidth() - contentWidth) / 2, (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(icon, label.getRight() + DisplayUtil.dipToPx(2), (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
        }
    }
}
