/*
 * Builds the fans-group page: a header sits above a refresh layout, and the refresh layout's
 * content layout holds the user's joined groups, a category row and one row per classified group
 * list. getGroups loads joined groups through FansGroupManager, retries while the result is empty,
 * fills the joined row and sets its see-all count. getTabs loads the categories, starts
 * loadClassifiedGroups and appends the category row. Item views bind their models in
 * onModelChanged and enter groups or open a menu through FansGroupManager. Gestures that start in
 * the joined row are redirected to its recycler, and measuring stacks the header above the refresh
 * layout.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.GroupListCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.talk.TalkNumberView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CategoryHeaderView;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;

/**
 * Measures and lays out only headerView and refreshLayout itself; every other row lives inside
 * contentLayout.
 */
public class WaFansGroupPage extends ViewGroup {

    private CategoryHeaderView headerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Receives the category row appended in getTabs and the classified rows appended in
     * loadClassifiedGroups.
     */
    private LinearLayout contentLayout;
    private WaMyGroupsHorizantalRecyclerView myGroupsView;
    private WaHorizonalRecycleView categoryView;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture, so move and up events go to
     * the same target as the down, even if the finger leaves the row.
     */
    private boolean touchInMyGroups;

    protected WaFansGroupPage() {
        super(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures that start inside the joined-groups list are forwarded to it directly
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchInMyGroups = DisplayUtil.isTouchInside(event, myGroupsView.getRecycleView());
        }
        if (touchInMyGroups) {
            WaRecycleView recycleView = myGroupsView.getRecycleView();
            int[] locaion = new int[2];
            recycleView.getLocationOnScreen(locaion);
            // Dispatches an obtained copy so the caller's event keeps its coordinates, and
            // recycles the copy afterwards; only the y coordinate is shifted, by the recycler's
            // top on screen.
            MotionEvent e = MotionEvent.obtain(event);
            e.offsetLocation(0, -locaion[1]);
            boolean handled = recycleView.dispatchTouchEvent(e);
            e.recycle();
            return handled;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Puts the total count in parentheses at the end of the see-more label, so 12 gives a label
     * ending in （12）; the cast assumes the row's title view is a WaHorizonalRecycleView.TitleView.
     */
    private void setMyJoinedGroupNum(int groupNum) {
        WaHorizonalRecycleView.TitleView titleview = (WaHorizonalRecycleView.TitleView) myGroupsView.getTitleView();
        titleview.setSeeMoreTxt("查看全部（" + groupNum + "）");
    }

    /**
     * Requests joined and recommended groups; the callback either schedules a retry or repopulates
     * the joined row. The long-press menu's refresh listener also calls this to reload.
     */
    public void getGroups() {
        Logger.log("gyy: get group");
        FansGroupManager.getInstance().loadJoinedRecommend(new GroupListCallback<ArrayList<FansGroupModel>, Integer, Object>() {
            @Override
            public void onResult(Exception e, final ArrayList<FansGroupModel> groups,
                    final Integer groupMum,
                    Object key) {
                Logger.log("gyy: getgroup back:" + groups.size());
                if (groups.size() == 0) {
                    FansGroupManager.getInstance().resetListHash();
                    myGroupsView.setVisibility(GONE);
                    // Retry up to 10 times, one second apart, while the list is still empty
                    if (retryCount >= 10) {
                        return;
                    }
                    // With a limit of 10, the first empty result plus ten retries makes at most
                    // eleven requests; after that an empty result only hides the row.
                    retryCount += 1;
                    AppContext.getUiDispatcher()
                            .postDelayed(new DelayedTask() {
                                @Override
                                public void execute() {
                                    WaFansGroupPage.this.getGroups();
                                }
                            }, 1000);
                    return;
                }
                myGroupsView.setVisibility(VISIBLE);

                // The adapter is cleared first, so a repeated call (a retry or a menu refresh)
                // replaces the cells instead of duplicating them.
                myGroupsView.mRecycleView.getAdapter().clear();
                // Each item callback adds groups[index] to the adapter and signals done only after
                // a 100 ms delay; the final completion callback does nothing.
                JsonUtils.forEachItem(new JsonUtils.ItemCallback() {
                    @Override
                    public void onItem(Object key, final ExceptionCallback done, int index) {
                        FansGroupModel fansGroupModel = groups.get(index);
                        myGroupsView.mRecycleView.getAdapter().add(fansGroupModel);
                        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
                            @Override
                            public void execute() {
                                done.onComplete(null);
                            }
                        }, 100);
                    }
                }, new ExceptionCallback() {
                    @Override
                    public void onComplete(final Exception e) {
                    }
                }, groups);

                // The count label is set in a separate posted task, after the adding has started.
                AppContext.getUiDispatcher().post(new DelayedTask() {
                    @Override
                    public void execute() {
                        setMyJoinedGroupNum(groupMum);
                    }
                });
            }
        });
    }

    /**
     * joinGroup's result is cast to the category list, and null builds nothing. A non-null result
     * starts loadClassifiedGroups with no completion callback, then creates the category row and
     * appends it to contentLayout with a 12 dp top margin.
     */
    private void getTabs() {
        FansGroupManager.getInstance().joinGroup(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result == null) {
                    return;
                }
                ArrayList<CategoryInfo> categoryInfos = (ArrayList<CategoryInfo>) result;
                loadClassifiedGroups(null);
                categoryView = new WaFansGroupCategoryHorizantalRecyclerView(WaFansGroupPage.this.getContext()) {
                    @Override
                    public WaBaseRecycleItem getItemView() {
                        WaFansGroupCategoryItem item = new WaFansGroupCategoryItem(getContext());
                        // Clicking a category posts a task that opens a FansGroupView for that
                        // category's id.
                        item.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, View v) {
                                final CategoryInfo info = (CategoryInfo) o;
                                AppContext.getUiDispatcher()
                                        .post(new DelayedTask() {
                                            @Override
                                            public void execute() {
                                                FansGroupView fansGroupView = new FansGroupView(getContext(), info.categoryId);
                                                AppContext.getUiDispatcher().show(fansGroupView);
                                            }
                                        });
                            }
                        });
                        return item;
                    }
                };

                WaHorizonalRecycleView.TitleView titleView = new WaHorizonalRecycleView.TitleView(WaFansGroupPage.this.getContext());
                titleView.setTitle(0xFF424242, 16, "发现更多圈子");
                titleView.update();
                categoryView.setTitleView(titleView);

                categoryView.mRecycleView.getAdapter().addAll(categoryInfos);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DisplayUtil.dipToPx(12);

                contentLayout.addView(categoryView, params);
            }
        });
    }


    /**
     * Fetches categories together with their groups. For a non-null list, each GroupClassify gets
     * its own posted UI task, which builds a row of ClassifiedGroupItem cells, binds the classify
     * via setModel and appends the row with a 12 dp bottom margin. The optional callback fires
     * once per row added, not once overall, and never for a null or empty list.
     */
    private void loadClassifiedGroups(final ExceptionCallback callback) {
        FansGroupManager.loadCategoriesWithGroups(new ResultCallback<ArrayList<GroupClassify>>() {
            @Override
            public void onResult(final ArrayList<GroupClassify> result) {
                if (result == null) {
                    return;
                }

                for (final GroupClassify classify : result) {
                    AppContext.getUiDispatcher().post(new DelayedTask() {
                        @Override
                        public void execute() {
                            WaMyGroupsHorizantalRecyclerView classifiedGroupRecycleView = new WaMyGroupsHorizantalRecyclerView(getContext()) {
                                @Override
                                public WaBaseRecycleItem getItemView() {
                                    return new ClassifiedGroupItem(getContext());
                                }
                            };
                            classifiedGroupRecycleView.setModel(classify);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.bottomMargin = DisplayUtil.dipToPx(12);
                            contentLayout.addView(classifiedGroupRecycleView, params);
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The header gets the full width spec and an UNSPECIFIED height, and the refresh layout is
     * sized exactly to the height left over: 1920 px tall with a 144 px header leaves 1776 px. The
     * page always takes the full size from its specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        headerView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        int refreshHeight = height - headerView.getMeasuredHeight();
        DisplayUtil.measureExactly(refreshLayout, width, refreshHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * Header goes at the top-left, and the refresh layout starts directly at the header's bottom
     * edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(headerView, 0, 0);
        DisplayUtil.layoutAt(refreshLayout, 0, headerView.getBottom());
    }

    /**
     * Card for one joined group: a rounded white 120 x 150 dp background with a star badge, a
     * round avatar with a number badge, the name and the member count. It is an inner class so its
     * long-press menu can reload the page's groups.
     */
    class MyJoinedGroupItem extends WaBaseRecycleItem<FansGroupModel> {

        /**
         * Card size; the item is measured 8 dp wider than this, leaving an 8 dp gap before the
         * next card.
         */
        private final int mWidth = DisplayUtil.dipToPx(120);
        private final int mHeight = DisplayUtil.dipToPx(150);

        private View mBgView;
        private ImageView mAvatar;
        private TextView mName;
        private TextView mFansNumber;
        private TalkNumberView mTalkNumView;
        private ImageView mStarView;

        /**
         * Set by onModelChanged; both click handlers read it, so they assume a model has been
         * bound.
         */
        private FansGroupModel mModel;

        public MyJoinedGroupItem(@NonNull Context context) {
            super(context);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xffffffff);
            gd.setStroke(1, 0xffe5e5e5);
            gd.setCornerRadius(DisplayUtil.dipToPx(6));

            mBgView = new View(getContext());
            mBgView.setBackground(gd);
            addView(mBgView);

            mStarView = new ImageView(getContext());
            mStarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mStarView.setImageResource(R.drawable.wt_fans_group_star_off);
            addView(mStarView);

            mAvatar = new GradientRingView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            mName = new TextView(getContext());
            mName.setTextSize(16);
            mName.setTextColor(0xff424242);
            mName.setGravity(Gravity.CENTER_HORIZONTAL);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mFansNumber = new TextView(getContext());
            mFansNumber.setTextSize(10);
            mFansNumber.setTextColor(0xff808080);
            mFansNumber.setGravity(Gravity.CENTER);
            mFansNumber.setSingleLine();
            mFansNumber.setEllipsize(TextUtils.TruncateAt.END);
            addView(mFansNumber);

            mTalkNumView = new TalkNumberView(getContext(), false);
            addView(mTalkNumView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat clicks are ignored; otherwise the number badge is zeroed
                    // locally before entering the group.
                    if (JsonUtils.isFastClick()) {
                        return;
                    }
                    mTalkNumView.setNum(0);
                    FansGroupManager.getInstance().enterGroupByName(getContext(), mModel.groupId);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Compares the manager's cached group with this card. The menu opens only when
                    // there is no cached group or it is a different group, and its refresh
                    // listener reloads the page's joined groups. Returning true consumes the long
                    // press, so no click follows.
                    FansGroupManager.getInstance().fetchCachedGroup(new ResultCallback<FansGroupModel>() {
                        @Override
                        public void onResult(FansGroupModel o) {
                            if (o == null || !mModel.groupId.equals(o.groupId)) {
                                FansGroupMenu fansGroupMenu = new FansGroupMenu(getContext(), mModel);
                                fansGroupMenu.setOnRefreashListaner(new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        WaFansGroupPage.this.getGroups();
                                    }
                                });
                                AppContext.getUiDispatcher().show(fansGroupMenu, null);
                            }
                        }
                    });
                    return true;
                }
            });
        }

        /**
         * Loads the avatar as a 70 dp circle with a 35 dp radius and shows status as the badge
         * number. The star is visible only for joined groups, then the cached-group lookup may
         * override that: a match forces the star visible with the on image, and a mismatch sets
         * the off image but keeps the current visibility.
         */
        @Override
        protected void onModelChanged(final FansGroupModel object) {
            mModel = object;

            DisplayUtil.loadRoundImage(mAvatar, AppUtils.resolveUrl(object.avatarUrl),
                    DisplayUtil.dipToPx(70), DisplayUtil.dipToPx(70), DisplayUtil.dipToPx(35)
            );
            mName.setText(object.groupName);
            mFansNumber.setText("成员 " + object.memberSize);

            mTalkNumView.setNum(object.status);

            if (mModel.isJoined) {
                mStarView.setVisibility(VISIBLE);
            } else {
                mStarView.setVisibility(GONE);
            }

            FansGroupManager.getInstance().fetchCachedGroup(new ResultCallback<FansGroupModel>() {
                @Override
                public void onResult(FansGroupModel o) {
                    if (o == null) {
                        return;
                    }
                    if (mModel.groupId.equals(o.groupId)) {
                        mStarView.setVisibility(VISIBLE);
                        mStarView.setImageResource(R.drawable.wt_fans_group_star_on);
                    } else {
                        mStarView.setImageResource(R.drawable.wt_fans_group_star_off);
                    }
                }
            });
        }

        /**
         * Children get fixed sizes: a 70 dp square avatar, a 16 dp star, a 104 dp wide name and a
         * 120 dp wide member count; the badge takes its natural size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            DisplayUtil.measureExactly(mBgView, mWidth, mHeight);
            DisplayUtil.measureSquare(mAvatar, DisplayUtil.dipToPx(70));
            DisplayUtil.measureSquare(mStarView, DisplayUtil.dipToPx(16));
            mName.measure(
                    MeasureSpec.makeMeasureSpec(DisplayUtil.dipToPx(104), MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED
            );
            mFansNumber.measure(
                    MeasureSpec.makeMeasureSpec(DisplayUtil.dipToPx(120), MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED
            );
            mTalkNumView.measure(
                    MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED
            );

            setMeasuredDimension(mWidth + DisplayUtil.dipToPx(8), mHeight);
        }

        /**
         * Centering uses mWidth, not the measured width, so children center on the 120 dp
         * background: the avatar lands at (120 - 70) / 2 = 25 dp and the name at 8 dp. The avatar
         * must be laid out first, because the badge and name read its edges; the badge's right
         * edge meets the avatar's right edge 4 dp below its top.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DisplayUtil.layoutAt(mBgView, 0, 0);
            DisplayUtil.layoutAt(mStarView, DisplayUtil.dipToPx(6), DisplayUtil.dipToPx(4));
            DisplayUtil.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, DisplayUtil.dipToPx(16));
            DisplayUtil.layoutAt(mTalkNumView, mAvatar.getRight() - mTalkNumView.getMeasuredWidth(), mAvatar.getTop() + DisplayUtil.dipToPx(4));
            DisplayUtil.layoutAt(mName, (mWidth - mName.getMeasuredWidth()) / 2, mAvatar.getBottom() + DisplayUtil.dipToPx(8));
            DisplayUtil.layoutAt(mFansNumber, (mWidth - mFansNumber.getMeasuredWidth()) / 2, mName.getBottom() + DisplayUtil.dipToPx(4));
        }
    }

    public void getFansGroupListData() {

    }

    public WaFansGroupListView getFansList() {
        return null;
    }

    /**
     * Counts getGroups retries after empty results; getGroups stops scheduling them at 10.
     */
    private int retryCount;

    /**
     * Entry shown in the category row; a click passes categoryId to FansGroupView.
     */
    public static class CategoryInfo {
        public String categoryId;
        public String categoryName;
    }

    /**
     * Tile for one group in a classified row: a 100 dp cover, an optional centered video icon, a
     * darkening bottom strip, and a small avatar with the group name over it. Clicking enters the
     * bound group.
     */
    static class ClassifiedGroupItem extends WaBaseRecycleItem<ClassifiedGroupItem.ClassifiedGroupModel> {

        /**
         * isLeft and isRight choose which bottom corner of the cover and mask is rounded; with
         * neither set, no corner is rounded.
         */
        public static class ClassifiedGroupModel {
            public FansGroupModel group;
            public boolean isLeft = false;
            public boolean isRight = false;
        }

        private ClassifiedGroupModel model;

        private ImageView groupAvatar;
        private TextView groupName;
        private ImageView mImageView;
        private View mask;
        private View mIconView;
        /**
         * Cover URL chosen in onModelChanged; the image is loaded from it only in
         * onAttachedToWindow.
         */
        private String mUrl;

        private boolean isLeft = false;
        private boolean isRight = false;

        public ClassifiedGroupItem(@NonNull Context context) {
            super(context);

            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageView);
            mIconView = new View(context);
            mIconView.setBackgroundResource(R.drawable.wt_talk_item_comment_video);
            addView(mIconView);
            mask = new View(getContext());
            addView(mask);

            groupAvatar = new GradientRingView(getContext(), 0);
            addView(groupAvatar);

            groupName = new TextView(getContext());
            groupName.setTextSize(10);
            groupName.setTextColor(0xFFFFFFFF);
            groupName.setGravity(Gravity.CENTER_VERTICAL);
            addView(groupName);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansGroupManager.getInstance().enterGroupByName(getContext(),
                            model.group.groupId
                    );
                }
            });
        }

        @Override
        protected void onModelChanged(final ClassifiedGroupModel object) {
            model = object;
            FansGroupModel member = object.group;

            JSONArray groupTags = member.tags;
            // When there are no tags no cover URL is set and the icon is hidden; the avatar, name
            // and edge flags are still bound below.
            if (groupTags == null || groupTags.length() == 0) {
                groupTags = new JSONArray();
                setCoverModel(null, false);
            }

            // Use the first tag that yields a cover image; tags without "src" carry a video cover
            loop:
            for (int i = 0; i < groupTags.length(); i++) {
                // Each tag is a JSON string. A tag with "src" uses its "thumb" if non-empty, else
                // its "src", and hides the icon. A tag without "src" reads cover_img, prefers its
                // thumb over its src, and shows the icon. A tag whose chosen URL is empty, or that
                // fails to parse or lacks cover_img, is skipped.
                try {
                    String group_tag = groupTags.getString(i);
                    JSONObject tagObj = new JSONObject(group_tag);
                    boolean hasSrc = tagObj.has("src");
                    String url = tagObj.optString("src");
                    if (!hasSrc) {
                        url = tagObj.getJSONObject("cover_img").getString("src");
                        String thumb = tagObj.getJSONObject("cover_img").optString(
                                "thumb");
                        if (!JsonUtils.isEmpty(thumb)) {
                            setCoverModel(thumb, true);
                            break loop;
                        }
                        // For example, a cover_img with an empty thumb falls back to its src and
                        // still shows the video icon.
                        if (!JsonUtils.isEmpty(url)) {
                            setCoverModel(url, true);
                            break loop;
                        }
                    } else {
                        if (!JsonUtils.isEmpty(url)) {
                            String thumb = tagObj.optString("thumb");
                            if (JsonUtils.isEmpty(thumb)) {
                                setCoverModel(url, false);
                                break loop;
                            } else {
                                setCoverModel(thumb, false);
                                break loop;
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }

            DisplayUtil.loadRoundImage(groupAvatar, AppUtils.resolveUrl(member.avatarUrl),
                    DisplayUtil.dipToPx(14), DisplayUtil.dipToPx(14), DisplayUtil.dipToPx(7)
            );
            groupName.setText(member.groupName);

            // The edge flags are only stored here; they take effect on the next attach.
            this.isLeft = object.isLeft;
            this.isRight = object.isRight;
        }


        /**
         * Records the cover URL and toggles the video icon without loading any image.
         */
        public void setCoverModel(final String url, boolean showIcon) {
            mUrl = url;
            if (showIcon) {
                mIconView.setVisibility(View.VISIBLE);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }

        /**
         * Clears both images through GifImageUtils; mUrl is kept, so a later attach loads the
         * cover again.
         */
        public void clear() {
            GifImageUtils.clearImage(mImageView);
            GifImageUtils.clearImage(groupAvatar);
        }

        /**
         * Loads the cover and sets the bottom mask from the current mUrl and edge flags, fading
         * from transparent to 0x66 black. GradientDrawable corner radii run top-left, top-right,
         * bottom-right, bottom-left, so a left tile rounds only its bottom-left corner and a right
         * tile only its bottom-right, both by 6 dp.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (isLeft) {
                DisplayUtil.loadRoundImageCorners(mImageView, mUrl,
                        DisplayUtil.dipToPx(100), DisplayUtil.dipToPx(100), DisplayUtil.dipToPx(6), true, false, false, true
                );

                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                drawable1.setColors(new int[]{0x00000000, 0x66000000});
                drawable1.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, DisplayUtil.dipToPx(6), DisplayUtil.dipToPx(6)});
                mask.setBackground(drawable1);
            } else if (isRight) {
                DisplayUtil.loadRoundImageCorners(mImageView, mUrl,
                        DisplayUtil.dipToPx(100), DisplayUtil.dipToPx(100), DisplayUtil.dipToPx(6), false, true, true, false
                );
                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                drawable1.setColors(new int[]{0x00000000, 0x66000000});
                drawable1.setCornerRadii(new float[]{0, 0, 0, 0, DisplayUtil.dipToPx(6), DisplayUtil.dipToPx(6), 0, 0});
                mask.setBackground(drawable1);
            } else {
                // Tiles with neither flag load an unrounded cover with Glide, cache the source
                // data on disk and show a placeholder until it arrives.
                Glide.with(getContext())
                        .load(mUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.default_picture_css)
                        .into(mImageView);
                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                drawable1.setColors(new int[]{0x00000000, 0x66000000});
                mask.setBackground(drawable1);
            }
        }

        /**
         * The tile is 101 dp wide (a 100 dp image plus a 1 dp gap) and 100 dp tall; the mask is a
         * 30 dp strip as wide as the image.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int imageViewSize = DisplayUtil.dipToPx(100);
            int maskHeight = DisplayUtil.dipToPx(100);
            setMeasuredDimension(imageViewSize + DisplayUtil.dipToPx(1), maskHeight);
            DisplayUtil.measureExactly(mImageView, imageViewSize, maskHeight);
            DisplayUtil.measureExactly(mIconView, DisplayUtil.dpToPx(40), DisplayUtil.dpToPx(40));
            DisplayUtil.measureExactly(mask, imageViewSize, DisplayUtil.dipToPx(30));
            DisplayUtil.measureSquare(groupAvatar, DisplayUtil.dipToPx(14));
            DisplayUtil.measureExactly(groupName, DisplayUtil.dipToPx(64), DisplayUtil.dipToPx(14));
        }

        /**
         * The video icon is centered on the full measured tile and the mask is pinned to the
         * bottom. The 14 dp avatar sits 8 dp from the left and the bottom, at y = 100 - 14 - 8 =
         * 78 dp, and the name starts 2 dp to its right at the same top.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(mImageView, 0, 0);
            DisplayUtil.layoutAt(mIconView, (getMeasuredWidth() - mIconView.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - mIconView.getMeasuredHeight()) / 2
            );
            DisplayUtil.layoutAt(mask, 0, getMeasuredHeight() - mask.getMeasuredHeight());
            DisplayUtil.layoutAt(groupAvatar, DisplayUtil.dipToPx(8),
                    getMeasuredHeight() - groupAvatar.getMeasuredHeight() - DisplayUtil.dipToPx(8)
            );
            DisplayUtil.layoutAt(groupName, groupAvatar.getRight() + DisplayUtil.dipToPx(2),
                    groupAvatar.getTop()
            );
        }
    }

    /**
     * One titled group list; loadClassifiedGroups turns each instance into its own row via
     * setModel.
     */
    public static class GroupClassify {
        public String title;
        public ArrayList<FansGroupModel> groups;
    }
}
