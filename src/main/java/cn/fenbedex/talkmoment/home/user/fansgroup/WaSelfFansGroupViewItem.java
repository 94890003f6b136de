/*
 * Renders one fans-group row in a recycler list: an optional section header, a rounded avatar, the
 * group name and member count, and on the right a join button, a selection circle, or an unread
 * badge with an arrow, plus an optional tag grid underneath. The constructor fixes the mode: the
 * callback constructor enables selection, so taps toggle the model's isSelected and report it,
 * while the others make a row tap enter the group. onModelChanged binds a FansGroupModel and sets
 * child visibilities. onMeasure reads those visibilities to size the children and the row, and
 * onLayout places the children from the measured sizes. The item registers itself with a
 * per-context registry, and release() clears the avatar image.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.talk.TalkNumberView;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.home.ReleasableRegistry;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.EventTracker;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.DisplayUtil;
import unnamed.PlaceholderTransformation;
import unnamed.Releasable;
import unnamed.RoundedMaskTransformation;
import unnamed.ThrottledClickListener;
import unnamed.UserManager;
import unnamed.WeakTransformationWrapper;

public class WaSelfFansGroupViewItem extends WaBaseRecycleItem<FansGroupModel> implements INoProGuard, Releasable {


    public DataCallback<FansGroupModel> mAddCallback;
    private HeadView mHeadView;
    private TextView mTitleView;
    private TextView mFansNumView;
    private TextView mActionView;
    private ImageView mImageView;

    private View mLine;
    private int mHeadHeight;
    private int mTopicViewHeight;
    private TalkNumberView mUnreadNum;
    private ImageGridView mOverView;
    private ImageView mArrowView;
    private int mArrowPadding;

    private int mHeight;
    private int mArrowSize;

    private int mAiViewSize;
    private int mGap;
    private int mPaddingSide;
    private int mPaddingTop;
    private int mItemPadding;
    private FansGroupModel mModel;
    private int mActionViewWidth;
    private int mActionViewHeight;
    private int mSelectIconSize;
    private ImageView mSelectView;
    /**
     * Read only once, inside initView, to choose the row click behaviour, so it must be set before
     * initView runs.
     */
    private boolean mCanSelect = false;
    private boolean mShowUnReadNum = false;
    /**
     * Read by onModelChanged, so a change through setHasOverView takes effect only at the next
     * bind.
     */
    private boolean mHasOverView = true;
    private boolean mShowBeansUpdate = false;

    public void setShowBeansUpdate(boolean showBeansUpdate) {
        this.mShowBeansUpdate = showBeansUpdate;
    }

    /**
     * Receives the model after every selection toggle. Only the selecting constructor assigns it.
     */
    private ResultCallback mInterfance;
    public WaSelfFansGroupViewItem(@NonNull Context context, ResultCallback callback) {
        super(context);

        mInterfance = callback;
        // Set before initView because initView decides once, from this flag, which row click
        // listener to install. Changing it afterwards would not swap the listener.
        mCanSelect = true;

        initView(context);
    }
    public WaSelfFansGroupViewItem(@NonNull Context context, boolean showUnReadNum) {
        super(context);
        mShowUnReadNum = showUnReadNum;

        initView(context);
    }

    public WaSelfFansGroupViewItem(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(@NonNull Context context){



        // mHeight is the base row height, without the header or the tag grid. The avatar side is
        // derived from it as 90 - 2 * 16 = 58dp, both in onMeasure and for the avatar mask.
        mHeight = DisplayUtil.dpToPx(90);
        mPaddingSide = DisplayUtil.dpToPx(16);
        mPaddingTop = DisplayUtil.dpToPx(16);
        mItemPadding = DisplayUtil.dpToPx(12);
        mAiViewSize = DisplayUtil.dpToPx(16);
        mGap = DisplayUtil.dpToPx(4);
        mActionViewWidth = DisplayUtil.dpToPx(66);
        mActionViewHeight = DisplayUtil.dpToPx(28);
        mSelectIconSize = DisplayUtil.dpToPx(20);

        mTopicViewHeight = DisplayUtil.dpToPx(16);
        mArrowSize = DisplayUtil.dpToPx(10);
        mArrowPadding = DisplayUtil.dpToPx(14);

        mHeadView = new HeadView(context);
        addView(mHeadView);

        mImageView = new GradientRingView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(15);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(0xff424242);
        addView(mTitleView);

        mFansNumView = new TextView(context);
        mFansNumView.setTextSize(14);
        mFansNumView.setTextColor(0xff808080);
        addView(mFansNumView);

        mActionView = new TextView(context);
        mActionView.setTextSize(12);
        mActionView.setGravity(Gravity.CENTER);
        mActionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Logged-out users are not joined directly. The model is stored as pending, and
                // once the login callback fires it opens that pending group whatever exception
                // argument arrives. The method then returns without joining.
                if (!UserManager.getInstance().isLogined()) {
                    AppContext.getUiDispatcher().setPendingFansGroup(mModel);
                    UserManager.getInstance().showLoginWithCallback(new ActionCallback() {
                        @Override
                        public void onComplete(Exception e) {
                            AppContext.getUiDispatcher().openPendingFansGroup();
                        }
                    });
                    return;
                }

                // isRead serves as the joined flag here: false shows the join button, true shows
                // the joined state.
                if(!mModel.isRead) {
                    EventTracker.getInstance().track(context, "fanquan_list_join");
                    // The model is captured because the row may be rebound to a different model
                    // before the asynchronous join returns. The flag is written to the captured
                    // model, and the button is restyled only if this view still shows that model.
                    final FansGroupModel joinModel = mModel;
                    FansGroupManager.getInstance().joinOrOpen(getContext(), mModel, new ResultCallback<String>() {
                        @Override
                        public void onResult(String s) {
                            // A null result means success. A non-null string is an error message
                            // and is shown as a toast.
                            if (s != null) { //error
                                JsonUtils.showToast(getContext(), s);
                            } else {
                                JsonUtils.showToast(getContext(), "加入成功~");
                                joinModel.isRead = true;
                                if (mModel == joinModel) {
                                    setActionStyte();
                                }
                                // Only items that have had setShowBeansUpdate(true) forward the
                                // update after a successful join.
                                if (mShowBeansUpdate) {
                                    AppContext.getUiDispatcher().updateBeans(null, 5);
                                }
                            }
                        }
                    });
                }else{
                    FansGroupManager.getInstance().openGroup(context, mModel);
                }
            }
        });
        addView(mActionView);

        mUnreadNum = new TalkNumberView(context);
        addView(mUnreadNum);

        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.yang_arrow_gray);
        addView(mArrowView);

        mSelectView = new ImageView(context);
        mSelectView.setImageResource(R.drawable.ic_circle);
        mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelect();
            }
        });
        addView(mSelectView);
        mOverView = new ImageGridView(context);

        addView(mOverView);

        // Select mode toggles selection on a row tap, exactly like a tap on the circle. The other
        // modes enter the group instead.
        if(mCanSelect) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelect();
                }
            });
        }else {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Rapid repeat taps are dropped before any request is sent.
                    if (JsonUtils.isFastClick()) {
                        return;
                    }

                    // After entering, the returned isRead is copied into the bound model. The row
                    // is then rebound and listeners are notified, so the action button reflects
                    // membership.
                    FansGroupManager.getInstance().enterGroupById(getContext(), mModel.groupId, new ResultCallback<FansGroupModel>() {
                        @Override
                        public void onResult(FansGroupModel talkChannelEnterModel) {

                            mModel.isRead = talkChannelEnterModel.isRead;
                            onModelChanged(mModel);
                            mModel.notifyChanged();
                        }
                    });

                    // The badge is cleared straight away, without waiting for the enter request to
                    // finish.
                    mUnreadNum.setNum(0);
                }
            });
        }
        mLine = new View(getContext());
        mLine.setBackgroundColor(0xfff1f3f5);
        addView(mLine);;

        setBackgroundColor(Color.WHITE);

        // Registration lets the registry call release() for this context, which clears the avatar
        // image.
        ReleasableRegistry.getInstance().register(context, this);
    }

    public FansGroupModel getModel() {
        return mModel;
    }

    @Override
    protected void onModelChanged(FansGroupModel realmChannel) {

        mModel = realmChannel;


        // The header is shown only for a non-null, non-empty title. Otherwise it is GONE, and
        // onMeasure and onLayout leave out its 46dp.
        if(realmChannel.title != null && realmChannel.title.length() > 0){

            mHeadView.setVisibility(VISIBLE);
            mHeadView.setTitle(realmChannel.title);

        }else{
            mHeadView.setVisibility(GONE);
        }

        String title = mModel.groupName;

        mTitleView.setText(title);
        mTitleView.requestLayout();

        WaUserInfoModel owner = mModel.hostUser;
        if (owner != null) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            int drawableId = this.getResources().getIdentifier("level" + owner.getLevel(), "drawable", appInfo.packageName);
            BitmapFactory.decodeResource(getResources(), drawableId);
        }

        int menberCount = realmChannel.memberCount;
        String text = "成员" + menberCount;
        if(menberCount > 10000){
            text = "成员" + (menberCount/10000) + "万";
        }

        mFansNumView.setText(text);



        // The badge shows the status count only when it is non-zero and the row is not in select
        // mode.
        if(mModel.status != 0 && !mCanSelect){
            mUnreadNum.setVisibility(VISIBLE);
            mUnreadNum.setNum(mModel.status);
        }else{
            mUnreadNum.setVisibility(GONE);
        }
        // With unread display off, the badge and arrow are hidden. The showAction branch below
        // still decides the arrow again.
        if(!mShowUnReadNum){
            mUnreadNum.setVisibility(GONE);
            mArrowView.setVisibility(GONE);
        }

        updateAvatar(mModel.avatarUrl);

        if(mModel.isSelected){
            mSelectView.setImageResource(R.drawable.ic_circle_selected);
        }else{
            mSelectView.setImageResource(R.drawable.ic_circle);
        }
        unpdateFansNum();

        // Passing null clears tags left on the grid by a previously bound model.
        if(!mHasOverView){
            mOverView.setModel(null);
        }else {
            mOverView.setModel(mModel.tags);
        }

        // This runs last, so showAction overrides the arrow and badge visibility set above. When
        // it is on, the button replaces both.
        if(mModel.showAction){
            mActionView.setVisibility(VISIBLE);
            mArrowView.setVisibility(GONE);
            mUnreadNum.setVisibility(GONE);

            setActionStyte();
        }else{
            mActionView.setVisibility(GONE);
            mArrowView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void release() {
        super.release();
        GifImageUtils.clearImage(mImageView);
    }

    /**
     * Returns true for any non-empty nickname. The argument and its nickname must be non-null, or
     * the call throws.
     */
    private boolean isNotAi(WaUserInfoModel ownerUserInfo) {

        return ownerUserInfo.getNickName().length() > 0;
    }

    public void setHasOverView(boolean hasOverView) {
        this.mHasOverView = hasOverView;
    }

    /**
     * Writes the member count, abbreviating only above 10000 using integer division. For example,
     * 25000 gives 成员2万, 19999 gives 成员1万, and exactly 10000 stays 成员10000.
     */
    private void unpdateFansNum(){
        int menberCount = mModel.memberCount;
        String text = "成员" + menberCount;
        if(menberCount > 10000){
            text = "成员" + (menberCount/10000) + "万";
        }

        mFansNumView.setText(text);
    }

    /**
     * Flips isSelected and the circle icon together so they cannot disagree, then hands the
     * updated model to the callback.
     */
    private void setSelect(){
        if(mModel.isSelected){
            mSelectView.setImageResource(R.drawable.ic_circle);
            mModel.isSelected = false;
        }else{
            mSelectView.setImageResource(R.drawable.ic_circle_selected);
            mModel.isSelected = true;
        }
        mInterfance.onResult(mModel);
    }

    /**
     * Not joined: white text on a left-to-right gradient with a 14dp radius, half the 28dp button
     * height, so the ends are fully round. Joined: grey text on a transparent background. The
     * member text is refreshed in both cases.
     */
    private void setActionStyte(){

        if(!mModel.isRead){
            mActionView.setText("加入");
            mActionView.setTextColor(Color.WHITE);

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(DisplayUtil.dpToPx(14));
            gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

            int colors[]={getResources().getColor(R.color.common_app_theme_blue_deep),getResources().getColor(R.color.common_app_theme_blue)};
            gd.setColors(colors);

            mActionView.setBackground(gd);
        }else{
            mActionView.setText("已加入");
            mActionView.setTextColor(0xff808080);

            mActionView.setBackgroundColor(Color.TRANSPARENT);
        }

        unpdateFansNum();
    }

    /**
     * Empty paths and the offline case both show the default album image. When offline,
     * Glide.clear first cancels any pending load, so a late result cannot overwrite the default.
     */
    private void updateAvatar(String path) {

        if(TextUtils.isEmpty(path)){
            mImageView.setImageResource(R.drawable.media_album_default);
            return;
        }

        if(JsonUtils.isNoNetwork(getContext())){
            Glide.clear(mImageView);
            mImageView.setImageResource(R.drawable.media_album_default);
            return;
        }

        // The mask size is the same 58dp avatar side that onMeasure uses, so the rounding matches
        // the view's exact size.
        PlaceholderTransformation titleTransformation = WeakTransformationWrapper.wrap(new RoundedMaskTransformation(WaApplication.appContext, mHeight -  mPaddingSide * 2));
        Glide
                .with(getContext())
                .load(path)
                .placeholder(R.drawable.media_album_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(titleTransformation)
                .into(mImageView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row ignores heightMeasureSpec. Height starts at 90dp and grows only by the header
        // and the tag grid.
        int height = mHeight;

        int imageSize = (mHeight -  mPaddingSide * 2);
        DisplayUtil.measureExactly(mImageView, imageSize, imageSize);

        // The title budget is the width left after the avatar, both side paddings, the two item
        // gaps and the right-hand control. For example, on a 360dp row with the button visible:
        // 360 - 58 - 32 - 24 - 66 = 180dp.
        int tempWidth = width - imageSize - mPaddingSide * 2 - mItemPadding * 2;
        if(mActionView.getVisibility() == VISIBLE){
            DisplayUtil.measureExactly(mActionView, mActionViewWidth,  mActionViewHeight);
            tempWidth = tempWidth - mActionViewWidth;
        }else{
            if(mCanSelect) {
                DisplayUtil.measureExactly(mSelectView, mSelectIconSize, mSelectIconSize);
                tempWidth = tempWidth - mSelectIconSize;
            }else{
                // A spec of 0 means UNSPECIFIED with size 0, so the badge and the member text
                // measure to their natural size.
                mUnreadNum.measure(0, 0);
                DisplayUtil.measureExactly(mArrowView, mArrowSize, mArrowSize);
                tempWidth = tempWidth -  mArrowSize - mArrowPadding - mUnreadNum.getMeasuredWidth();
            }
        }
        mFansNumView.measure(0, 0);
        // AT_MOST caps the single-line title at the budget, and longer names are ellipsized at the
        // end.
        mTitleView.measure(MeasureSpec.makeMeasureSpec(tempWidth, MeasureSpec.AT_MOST), 0);

        // HeadView ignores the height it is given and always reports 46dp, so a visible header
        // adds exactly that to the row.
        if(mHeadView.getVisibility() == VISIBLE){
            DisplayUtil.measureExactly(mHeadView, width, 0);
            height += mHeadView.getMeasuredHeight();
        }

        if(mOverView.getVisibility() == VISIBLE) {

            DisplayUtil.measureExactly(mOverView, width - mPaddingSide * 2, 0);
            // The grid's measured height plus a 16dp gap is added below the 90dp base.
            height = height + mOverView.getMeasuredHeight() + mPaddingSide;
        }

        // The divider is 32dp narrower than the row and starts 16dp from the left, so it is inset
        // 16dp on both sides.
        DisplayUtil.measureExactly(mLine, width - DisplayUtil.dipToPx(32), DisplayUtil.dipToPx(1));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int left = mPaddingSide;
        int top  = mPaddingTop;
        int headHeight = 0;

        // A visible header sits at the origin, and every child below is shifted down by its
        // height.
        if(mHeadView.getVisibility() == VISIBLE){
            DisplayUtil.layoutAt(mHeadView, 0, 0);
            headHeight = mHeadView.getMeasuredHeight();
            top += headHeight;
        }

        DisplayUtil.layoutAt(mImageView, left, top);

        left += mImageView.getMeasuredWidth() + mItemPadding;
        // The title starts 5dp below the avatar top and just right of the avatar plus the 12dp
        // gap.
        top += DisplayUtil.dpToPx(5);
        DisplayUtil.layoutAt(mTitleView, left, top);


        int mTitleWidth = mTitleView.getMeasuredWidth();
        left = mGap;
        // getBottom is already valid here because the title was laid out on the line above. The
        // member count goes 8dp under it, aligned to the title's left edge.
        top = mTitleView.getBottom() + DisplayUtil.dpToPx(8);

        DisplayUtil.layoutAt(mFansNumView, mTitleView.getLeft(), top);

            // The badge and arrow are centred on the whole row height. The arrow's left edge is
            // 24dp from the right, and the badge ends 10 + 14 + 7 = 31dp from the right, which
            // leaves a 7dp gap.
            left = (getMeasuredWidth() - (mArrowSize + mArrowPadding + mArrowPadding/2 + mUnreadNum.getMeasuredWidth()));
            top = DisplayUtil.dpToPx(30);
            DisplayUtil.layoutAt(mUnreadNum, left, (getMeasuredHeight() - mUnreadNum.getMeasuredHeight())/2);

            left = getMeasuredWidth() - (mArrowSize + mArrowPadding);
            DisplayUtil.layoutAt(mArrowView, left, (getMeasuredHeight() - mArrowView.getMeasuredHeight())/2);

        // The selection circle sits 16dp from the right edge and is centred vertically. Otherwise
        // the button is placed 30dp below the header with the same right inset.
        if(mCanSelect){

            left = getMeasuredWidth() - mPaddingSide - mSelectIconSize;
            top = (getMeasuredHeight() - mSelectIconSize)/2;
            DisplayUtil.layoutAt(mSelectView, left, top);

        }else {

            left = getMeasuredWidth() - mActionViewWidth - mPaddingSide;
            top = headHeight + DisplayUtil.dpToPx(30);

            DisplayUtil.layoutAt(mActionView, left, top);
        }


        // The grid starts 8dp below the avatar bottom. Without a header that bottom is 16 + 58 =
        // 74dp, so the grid top is at 82dp.
        if(mOverView.getVisibility() == VISIBLE){
            top = mImageView.getBottom() + DisplayUtil.dpToPx(8);
            left = mPaddingSide;
            DisplayUtil.layoutAt(mOverView, left, top);
        }

        // The divider is pinned to the very bottom of the measured row, whatever the header and
        // grid added.
        top = getMeasuredHeight() - mLine.getMeasuredHeight();
        left = DisplayUtil.dipToPx(16);
        DisplayUtil.layoutAt(mLine, left, top);
    }
    /**
     * A fixed 46dp header: an 8dp grey strip across the top, with a bold title aligned to the
     * bottom edge. As an inner class, it reuses the row's side padding.
     */
    class HeadView extends ViewGroup {


        private final int dividerHeight = DisplayUtil.dpToPx(8);
        private int headHeight = DisplayUtil.dpToPx(46);

        private TextView titleView;
        private View divider;
        public HeadView(Context context) {
            super(context);

            divider = new View(context);
            divider.setBackgroundColor(0xfff1f3f5);
            addView(divider);
            titleView = new TextView(context);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextSize(16);
            titleView.setTextColor(0xff424242);
            addView(titleView);
        }

        private void setTitle(String title){

            titleView.setText(title);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = headHeight;

            DisplayUtil.measureExactly(divider, width, dividerHeight);
            titleView.measure(0, 0);

            setMeasuredDimension(width, height);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            DisplayUtil.layoutAt(divider, 0, 0);

            // Subtracting the title's natural height from the header height puts the title's
            // bottom on the header's bottom edge.
            int top = getMeasuredHeight() - titleView.getMeasuredHeight();
            int left = mPaddingSide;

            DisplayUtil.layoutAt(titleView, left, top);

        }
    }
}
