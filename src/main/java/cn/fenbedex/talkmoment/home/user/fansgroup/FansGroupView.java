/*
 * Shows one category's fans groups as a paged list under a 120dp cover header. A PagedLoader asks
 * FansGroupManager.loadGroupsByCategory for pages keyed by groupId and a cursor. Each non-empty
 * page is flagged verified and appended to the adapter through the UI dispatcher, and the first
 * one also sets the cover image from its first item's category. The footer requests more pages
 * only while canLoadMore is true; it is cleared when a request starts and set again only after a
 * non-empty page. The status bar is black while the view is attached and is set to white on
 * detach.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.flow.FlowActions;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.DeviceUtils;
import unnamed.DisplayUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.LoadCallback;
import unnamed.LoadMoreListener;
import unnamed.PagedLoader;

public class FansGroupView extends FrameLayout {

    private HeaderView header;
    private WaRecycleView recycleView;
    private PagedLoader<FansGroupModel> pageLoader;
    private FooterView footerView;

    // 头图是否还未加载
    private boolean headerPending = true;

    /**
     * Stays false after a null or empty page, so the footer stops requesting further pages.
     */
    private boolean canLoadMore = true;

    private String groupId;
    private WaRecycleAdapter adapter;

    public FansGroupView(@NonNull Context context, String groupId) {
        super(context);
        setBackgroundColor(0xfff1f3f5);
        this.groupId = groupId;

        header = new HeaderView(getContext());
        // The header title shows the raw groupId string.
        header.setTitle(groupId);
        addView(header);


        footerView = new FooterView(context);
        footerView.setActionInterface(new FlowActions.FlowActionCallback() {
            @Override
            public void onAction() {
                if (!canLoadMore) {
                    return;
                }

                pageLoader.loadMore();
            }
        });

        recycleView = new WaRecycleView(getContext()) {
            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());
                // Rows here are built without their overview part.
                item.setHasOverView(false);
                return item;
            }
        };
        addView(recycleView);

        recycleView.setFooterView(footerView);
        // Cached so the loader's listener can append pages directly.
        adapter = recycleView.getAdapter();

        // The first page load starts from the constructor, before the view is attached.
        setupLoader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceUtils.setStatusBarColor(AppContext.currentActivity, Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The white status bar is set before the superclass detaches the view.
        DeviceUtils.setStatusBarColor(AppContext.currentActivity, Color.WHITE);
        super.onDetachedFromWindow();
    }

    private void setupLoader() {
        // Resetting this lets the next first non-empty page set the cover image.
        headerPending = true;
        pageLoader = new PagedLoader<>();

        pageLoader.setDataSource(new LoadMoreListener<FansGroupModel>() {
            @Override
            public void load(long cursor, ResultCallback callback) {

                canLoadMore = false;

                FansGroupManager.loadGroupsByCategory(groupId, cursor, new ResultCallback<ArrayList<FansGroupModel>>() {
                    @Override
                    public void onResult(final ArrayList<FansGroupModel> result) {
                        // Ends the loading state begun just before the first loadMore; it runs on
                        // every page result.
                        AppContext.getUiDispatcher().endLoading();
                        // An empty page shows "no more" and never calls the loader's callback.
                        if (result == null || result.isEmpty()) {

                            footerView.showNoMore();

                            return;
                        }

                        // A short page is treated as the last: 12 items are still delivered and
                        // canLoadMore returns to true, but the footer already shows "no more".
                        if (result.size() < 20) {
                            footerView.showNoMore();
                        }

                        callback.onResult(result);


                        canLoadMore = true;
                    }
                });
            }

            @Override
            public boolean loadFallback(long cursor, ResultCallback callback) {
                // No fallback source exists, so every page comes from the request above.
                return false;
            }

            @Override
            public boolean isDescending() {
                // Pages are appended in ascending order.
                return false;
            }
        });

        pageLoader.addListener(new LoadCallback.ListChangeListener<FansGroupModel>() {
            @Override
            public void onListLoaded(final ArrayList<FansGroupModel> items) {
                if (items == null || items.isEmpty()) {
                    return;
                }

                if (headerPending) {
                    // The item's category value is passed to Glide as the image URL.
                    header.loadImage(items.get(0).category);
                    headerPending = false;
                }

                for (FansGroupModel item : items) {
                    // Every delivered item is marked verified before it reaches the adapter.
                    item.isVerified = true;
                }

                AppContext.getUiDispatcher().post(new DelayedTask() {
                    @Override
                    public void execute() {
                        // The append is posted to the UI dispatcher rather than run in the
                        // loader's callback.
                        adapter.addAll(items);
                    }
                });
            }

            @Override
            public void onItemReceived(FansGroupModel item) {

            }

            @Override
            public void onFirstLoad(boolean pageLoading, boolean dataEmpty) {
                // The list jumps to the top only after a finished first load that returned data.
                if (pageLoading || dataEmpty) {
                    return;
                }

                AppContext.getUiDispatcher().post(new DelayedTask() {
                    @Override
                    public void execute() {
                        recycleView.scrollToPosition(0);
                    }
                });
            }
        });


        AppContext.getUiDispatcher().beginLoading();
        pageLoader.loadMore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The height spec passed is 0; HeaderView ignores it and always reports 120dp.
        header.measure(widthMeasureSpec, 0);

        // The list gets the rest of the height: 2000 − 360 (120dp at 3x) gives 1640 px.
        DisplayUtil.measureExactly(recycleView, width, height - header.getMeasuredHeight());

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(header, 0, 0);
        DisplayUtil.layoutAt(recycleView, 0, header.getBottom());
    }

    static class HeaderView extends FrameLayout {
        private int headerHeight = DisplayUtil.dipToPx(120);
        private ImageView coverImage;
        private ImageView backButton;

        private TextView titleView;

        public HeaderView(@NonNull Context context) {
            super(context);

            coverImage = new ImageView(getContext());
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(coverImage);

            titleView = new TextView(getContext());
            titleView.setTextSize(24);
            titleView.setTextColor(Color.WHITE);
            addView(titleView);

            backButton = new ImageView(getContext());
            backButton.setImageResource(R.drawable.back);
            backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getUiDispatcher().goBack();
                }
            });
            addView(backButton);
        }

        public void loadImage(String imgUrl) {
            // Glide caches the source image on disk, shows a placeholder until it loads, skips the
            // fade animation and centre-crops into the cover.
            Glide.with(getContext()).load(imgUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.empty_placeholder).centerCrop().into(coverImage);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // A spec of 0 is UNSPECIFIED with size 0, so the title measures to its natural text
            // size.
            titleView.measure(0, 0);

            int backSize = DisplayUtil.dipToPx(24);
            DisplayUtil.measureExactly(backButton, backSize, backSize);
            DisplayUtil.measureExactly(coverImage, width, headerHeight);

            setMeasuredDimension(width, headerHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(coverImage, 0, 0);

            DisplayUtil.layoutAt(backButton, DisplayUtil.dipToPx(16), DisplayUtil.dipToPx(20 + 16));
            // The title is centred horizontally and placed 70dp from the top, below the back
            // button's row.
            DisplayUtil.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, DisplayUtil.dipToPx(50 + 20));
        }
    }
}
