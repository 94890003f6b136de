/*
 * Shows a full-screen overlay for sharing a posted card. It has a dimmed backdrop, a success
 * banner, a group picker topped by a row of five channel toggles, and a bottom button. show()
 * animates the pieces in, in stages, and dismiss() animates them out and detaches the overlay. Two
 * selections decide what the button does: the toggles' channel ids and the picker's selected
 * groups. If either is non-empty, pressing it sends a PublishHelper request for each channel and
 * posts the message to the selected groups through FansGroupManager.postMultiLego. If both are
 * empty, the button only dismisses. Each selection change refreshes the button label through
 * updateDoneButtonText, and both the label and the click branch read hasSelection().
 */
package cn.fenbedex.talkmoment.home.user.ugc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.fenbedex.corelib.core.Callback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.recommend.CardShareHelper;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import unnamed.DisplayUtil;
import unnamed.RoundedMaskTransformation;

/**
 * Custom FrameLayout that measures and places its four children by hand in onMeasure/onLayout. Its
 * context is cast to Activity when sharing, so it must be created with an Activity context.
 */
public class WaShareToGroupView extends FrameLayout {

    private View backdrop;
    private GroupSelectView groupSelectView;
    private Button doneButton;
    private ShareTargetsView targetsView;

    /**
     * Banner above the picker. It starts as a success message and can be switched to a forward or
     * post hint.
     */
    private SuccessView successView;

    /**
     * Pixel sizes worked out once in the constructor: the button is 48dp tall, the toggle row is
     * 78dp tall and each toggle is 36dp square. ShareTargetsView reads the last two.
     */
    private int buttonHeight;
    private int rowHeight;
    private int toggleSize;

    /**
     * message, sourceType and cardId are passed unchanged to postMultiLego in submitShare.
     */
    private String message;
    private int sourceType;
    private CardFeed card;
    /**
     * Stays -1 unless the constructor gets a positive cardId or a non-null card.
     */
    private long cardId = -1;

    /**
     * When true, show() stops after the first stage, so the forward hint set by setIsForward stays
     * in the banner.
     */
    private boolean isForward = false;

    /**
     * Gets the outcome of submitShare: the number of groups posted to on success, or 0 with the
     * error when postMultiLego returns no result.
     */
    private Callback<Integer> forwardDoneCallback;

    public WaShareToGroupView(@NonNull Context context,String message,CardFeed card,int sourceType,long cardId,String placeholder) {
        super(context);

        this.message = message;
        this.sourceType = sourceType;
        this.card = card;

        // A card's own id wins over the passed cardId. For example, cardId 42 with a card whose id
        // is 7 gives 7, and cardId 0 with no card leaves -1.
        if (cardId > 0)
            this.cardId = cardId;

        if (this.card != null) this.cardId = this.card.id;

        buttonHeight = DisplayUtil.dpToPx(48);
        rowHeight = DisplayUtil.dpToPx(78);
        toggleSize = DisplayUtil.dpToPx(36);

        backdrop = new View(getContext());
        backdrop.setBackgroundColor(0xc0000000);
        addView(backdrop);

        // The banner, picker and button start at alpha 0, so they stay hidden until show() sets
        // alpha 1 at the start of their own animation.
        successView = new SuccessView(context);
        successView.setAlpha(0);
        addView(successView);

        // Both picker callbacks only refresh the button label. Their error and model arguments are
        // ignored.
        groupSelectView = new GroupSelectView(getContext(),placeholder, new Callback<FansGroupModel>() {
            @Override
            public void onResult(Exception e, FansGroupModel result) {
                updateDoneButtonText();
            }
        }, new Callback<FansGroupModel>() {
            @Override
            public void onResult(Exception e, FansGroupModel result) {
                updateDoneButtonText();
            }
        });
        groupSelectView.setAlpha(0);
        addView(groupSelectView);

        // Left-to-right two-color gradient used as the done button's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColors(new int[]{0xff18a5ff, 0xff117bfd});


        doneButton = new Button(context);
        doneButton.setPadding(0,0,0,0);
        doneButton.setBackground(gd);
        doneButton.setText("完成");
        doneButton.setTextColor(0xffffffff);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which JsonUtils.isFastClick() returns true are dropped, so one burst of
                // taps does not share twice.
                if (JsonUtils.isFastClick()) {
                    return;
                }

                // With a selection, the channel shares are sent first and then the group post.
                // With none, the button acts as cancel. Either way, the UI dispatcher refresh runs
                // afterwards.
                if (hasSelection()) {
                    ArrayList<Integer> ids = targetsView.getSelectedIds();
                    shareToGroups(card, ids);
                    submitShare();
                } else {
                    dismiss();
                }
                AppContext.getUiDispatcher().refresh();

            }
        });
        doneButton.setAlpha(0);
        addView(doneButton);

        // targetsView is created after the button listener and the picker callbacks, but before
        // the first updateDoneButtonText. That order matters because hasSelection() dereferences
        // targetsView.
        targetsView = new ShareTargetsView(getContext());
        groupSelectView.setHeader(targetsView);

        updateDoneButtonText();
    }
    public void setForwardDoneCallback(Callback<Integer> callback){
        forwardDoneCallback = callback;
    }

    /**
     * Must be called before show() to matter. A true value also swaps the banner to the forward
     * hint straight away, while false leaves the banner text unchanged.
     */
    public void setIsForward(boolean isForward)
    {
        this.isForward = isForward;
        successView.showForwardHint(isForward);
    }
    /**
     * Staged entrance timeline. The backdrop fades in over 1000ms. At 100ms the banner pops in
     * from half scale, the picker slides up 300dp while fading in over 500ms, and the button
     * slides up 100dp in 100ms. If not forwarding, the banner fades out at 1100ms, and at 1300ms
     * it returns with the post hint.
     */
    public void show() {


        AppContext.getUiDispatcher().eventDispatcher.unregister(this);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        // fillAfter keeps each animation's end state, since view animations do not change the real
        // properties.
        alphaAnimation.setFillAfter(true);
        backdrop.startAnimation(alphaAnimation);

        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(200);
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                animationSet.addAnimation(animation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200);
                animationSet.addAnimation(scaleAnimation);
                // Alpha is set to 1 just before the animation starts, so the view is visible while
                // its own alpha animation runs from 0.
                successView.setAlpha(1);
                successView.startAnimation(animationSet);

                AnimationSet animationSet1 = new AnimationSet(true);
                animationSet1.setFillAfter(true);
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(500);
                animationSet1.addAnimation(fadeIn);
                TranslateAnimation animation1 = new TranslateAnimation(0, 0, DisplayUtil.dpToPx(300), 0);
                animation1.setInterpolator(new AccelerateDecelerateInterpolator());
                animation1.setDuration(500);
                animationSet1.addAnimation(animation1);
                groupSelectView.setAlpha(1);
                groupSelectView.startAnimation(animationSet1);

                TranslateAnimation transAnim = new TranslateAnimation(
                        0,0, DisplayUtil.dpToPx(100), 0);
                transAnim.setDuration(100);
                transAnim.setFillAfter(true);
                doneButton.setAlpha(1);
                doneButton.startAnimation(transAnim);


                // In forward mode the banner keeps its forward hint, and the fade-out and
                // post-hint stage is skipped.
                if (isForward) return;

                AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {

                        AlphaAnimation animation = new AlphaAnimation(1,0);
                        animation.setDuration(200);
                        animation.setFillAfter(true);
                        successView.startAnimation(animation);

                        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
                            @Override
                            public void execute() {
                                // The text and icon are swapped while the banner is faded out
                                // (200ms after the fade began), so the change is not seen
                                // mid-animation.
                                successView.showPostHint(true);

                                AnimationSet animationSet = new AnimationSet(true);
                                animationSet.setFillAfter(true);
                                animationSet.setDuration(200);
                                AlphaAnimation animation = new AlphaAnimation(0, 1);
                                animation.setDuration(200);
                                animationSet.addAnimation(animation);
                                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setDuration(200);
                                animationSet.addAnimation(scaleAnimation);
                                successView.setAlpha(1);
                                successView.startAnimation(animationSet);
                            }
                        },200);
                    }
                }, 1000);
            }
        },100);
    }

    /**
     * Exit: the backdrop fades over 800ms, the banner fades over 200ms, the picker slides down
     * 500dp with a 300ms fade, and the button drops 100dp in 100ms. The view detaches from its
     * parent after 800ms, which matches the backdrop fade.
     */
    public void dismiss() {

        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(800);
        animation.setFillAfter(true);
        backdrop.startAnimation(animation);

        AlphaAnimation animation2 = new AlphaAnimation(1,0);
        animation2.setDuration(200);
        animation2.setFillAfter(true);
        successView.startAnimation(animation2);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        animationSet.addAnimation(fadeOut);
        TranslateAnimation animation1 = new TranslateAnimation(0, 0,0, DisplayUtil.dpToPx(500));
        animation1.setInterpolator(new AccelerateDecelerateInterpolator());
        animation1.setDuration(300);
        animationSet.addAnimation(animation1);
        groupSelectView.startAnimation(animationSet);

        TranslateAnimation transAnim = new TranslateAnimation(
                0,0, 0, DisplayUtil.dpToPx(100));
        transAnim.setDuration(100);
        transAnim.setFillAfter(true);
        doneButton.startAnimation(transAnim);
        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                DisplayUtil.detachFromParent(WaShareToGroupView.this);
            }
        },800);
        // These run at once, while the exit animations are still playing. The label is refreshed
        // before the picker is reset.
        updateDoneButtonText();
        groupSelectView.reset();
    }

    public void updateDoneButtonText() {
        if (hasSelection()) {
            doneButton.setText("完成");
        } else {
            doneButton.setText("取消");
        }
    }
    /**
     * True if at least one group is selected in the picker or at least one channel toggle is on. A
     * null list counts as empty.
     */
    public boolean hasSelection()
    {
        return (groupSelectView.getSelectedModels()!=null&&groupSelectView.getSelectedModels().size()>0)||(targetsView.getSelectedIds()!=null&&targetsView.getSelectedIds().size()>0);
    }



    /**
     * Sends one PublishHelper request per checked channel id, each with the card's first share
     * text and a redirect URL built from the user's uid and the card id. Nothing is sent when card
     * is null, and an empty id list sends nothing.
     */
    private void shareToGroups(CardFeed card, ArrayList<Integer> channelIds) {
        if (card == null)
            return;

        final String courseId = String.valueOf(AppUser.getUid());
        String redirectUrl = FansGroupManager.CARD_SHARE_URL + courseId + "&lego=" + card.id;

        // Only the first share text is used, so getShareTexts must return at least one entry.
        String texts = CardShareHelper.getInstance().getShareTexts(card).get(0);
        for (int channelId : channelIds) {
            PublishHelper.PublishRequest request = new PublishHelper.PublishRequest((channelId), texts, redirectUrl);
            PublishHelper.getInstance((Activity) getContext()).send(request);
        }

    }

    /**
     * The banner is measured before the picker because the picker's height depends on it.
     * SuccessView ignores the 0 height it is given and always reports 94dp. For example, at 3px
     * per dp and a height of 2000px, the picker gets 2000 - 282 - 144 - 78 = 1496px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(backdrop, width, height);
        DisplayUtil.measureExactly(successView,width,0);
        DisplayUtil.measureExactly(groupSelectView, width, height - successView.getMeasuredHeight() - buttonHeight - DisplayUtil.dpToPx(26));
        DisplayUtil.measureExactly(doneButton, width, buttonHeight);

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children stack from the top offset given by DisplayUtil: the banner, then the picker one
        // default margin lower.
        int top = DisplayUtil.getStatusBarHeight();

        // The backdrop covers the whole view from the origin, while the other children start below
        // the status bar height.
        DisplayUtil.layoutAt(backdrop, 0,0);
        DisplayUtil.layoutAt(successView, 0, top);
        top += successView.getMeasuredHeight() + DisplayUtil.getDefaultMargin();
        DisplayUtil.layoutAt(groupSelectView, 0, top);
        // The button is pinned to the bottom edge, however tall the picker turned out.
        top = getMeasuredHeight() - buttonHeight;
        DisplayUtil.layoutAt(doneButton, 0, top);
    }



    /**
     * Posts the message to every selected group. With no groups selected, it tells the dispatcher
     * through onNoSelection, hides the publish helper and returns without dismissing. Channel
     * shares are sent separately by shareToGroups.
     */
    private void submitShare() {

        ArrayList<FansGroupModel> selectedModels = groupSelectView.getSelectedModels();
        if (selectedModels.isEmpty()) {
            PublishHelper publishHelper = PublishHelper.getInstance((Activity) getContext());
            AppContext.getUiDispatcher().onNoSelection();
                    publishHelper.hide();
            return;
        }

        // ids is final because the async callback reads its size. For example, three selected
        // groups report 3 to forwardDoneCallback.
        final ArrayList<String> ids = new ArrayList<String>();
        for (FansGroupModel model : selectedModels) {
            ids.add(model.groupId);
        }

                AppContext.getUiDispatcher().showLoading();

        // On failure (no result; postMultiLego has shown why) the loading state is cleared, the
        // sheet stays open and 0 groups are reported. The result JSON is not read further.
        FansGroupManager.getInstance().postMultiLego(message, ids, sourceType, cardId, new Callback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject result) {
                if (result == null) {
                    AppContext.getUiDispatcher().hideLoading();
                    if(forwardDoneCallback!=null)
                        forwardDoneCallback.onResult(e, 0);
                    return;
                }
                // On success the publish helper is hidden, the current page is refreshed and
                // loading is cleared before the overlay dismisses and the count is reported.
                PublishHelper.getInstance((Activity) getContext()).hide();
                FansGroupManager.getInstance().refreshCurrentPage();
                AppContext.getUiDispatcher().hideLoading();
                dismiss();
                if(forwardDoneCallback!=null)
                    forwardDoneCallback.onResult(null,ids.size());

            }
        });
    }

    /**
     * A 60dip-high white row with a round avatar on the left, a name beside it and a radio icon at
     * the right. The whole row acts as a Checkable that flips on each click.
     */
    static class ShareItem extends WaBaseRecycleItem implements Checkable {

        private final int mHeight = DisplayUtil.dipToPx(60);
        private ImageView mRadio;
        private TextView mName;
        private ImageView mAvatar;
        /**
         * Starts unchecked. The constructor's setChecked(false) runs before any listener is set,
         * so it only sets the unselected icon.
         */
        private boolean mChecked = false;
        private OnCheckChangedListener mListener;


        public ShareItem(@NonNull Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            mRadio = new ImageView(getContext());
            mRadio.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mRadio);

            mName = new TextView(getContext());
            mName.setTextSize(16);
            mName.setTextColor(0xff424242);
            addView(mName);

            mAvatar = new ImageView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            setChecked(false);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        /**
         * Left empty. Rows get their content through setDatas instead of a bound model.
         */
        @Override
        protected void onModelChanged(Object model) {
        }

        /**
         * Resolves the avatar string with AppUtils.resolveUrl and loads it through Glide as a
         * bitmap. It caches the source on disk, shows a placeholder while loading, center-crops,
         * and applies a RoundedMaskTransformation with 18dip.
         */
        void setDatas(String name, String avatar) {
            mName.setText(name);
            final String formatedAvatar = AppUtils.resolveUrl(avatar);

            Glide.with(getContext())
                    .load(formatedAvatar)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.shape_user_logo_bg)
                    .centerCrop()
                    .transform(new RoundedMaskTransformation(getContext(), DisplayUtil.dipToPx(18)))
                    .into(mAvatar);

        }
        /**
         * Same as the URL variant but loads a drawable resource id, and passes 40dip to the
         * rounded mask.
         */
        private void setDatas(String name, int resId) {
            mName.setText(name);

            Glide.with(getContext())
                    .load(Integer.valueOf(resId))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.shape_user_logo_bg)
                    .centerCrop()
                    .transform(new RoundedMaskTransformation(getContext(), DisplayUtil.dipToPx(40)))
                    .into(mAvatar);

        }

        public void setOnCheckChangedListener(OnCheckChangedListener listener) {
            this.mListener = listener;
        }

        /**
         * The row height is fixed at mHeight whatever the parent allows. Only the incoming width
         * is used.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            DisplayUtil.measureSquare(mRadio, DisplayUtil.dpToPx(18));

            // A spec of 0 is UNSPECIFIED with size 0, so the name is measured at its natural text
            // size.
            mName.measure(0, 0);

            DisplayUtil.measureSquare(mAvatar, DisplayUtil.dpToPx(40));

            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // Each child is centered vertically in the 60dip row. The avatar sits 18dip from the
            // left, the name 12dip right of the avatar, and the radio 20dip in from the right
            // edge.
            DisplayUtil.layoutAt(mAvatar, DisplayUtil.dipToPx(18), (mHeight - mAvatar.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(mName, mAvatar.getRight() + DisplayUtil.dipToPx(12), (mHeight - mName.getMeasuredHeight()) / 2);
            DisplayUtil.layoutAt(mRadio, getMeasuredWidth() - DisplayUtil.dipToPx(20) - mRadio.getMeasuredWidth(), (mHeight - mRadio.getMeasuredHeight()) / 2);


        }

        /**
         * Swaps the radio icon and notifies the listener on every call, even when the state is
         * unchanged.
         */
        @Override
        public void setChecked(boolean checked) {
            if (checked) {
                mRadio.setImageResource(R.drawable.icon_share_selected);
            } else {
                mRadio.setImageResource(R.drawable.icon_share_unselect);
            }
            this.mChecked = checked;
            if (null != mListener) {
                mListener.onCheckChanged(this, mChecked);
            }
        }

        @Override
        public boolean isChecked() {
            return this.mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }


        public interface OnCheckChangedListener {
            void onCheckChanged(ShareItem view, boolean checked);
        }
    }

    /**
     * Inner (non-static) class, so a click on the banner calls the outer dismiss().
     */
    class SuccessView extends FrameLayout {

        private int iconHeight = DisplayUtil.dpToPx(64);
        private int iconWidth = DisplayUtil.dpToPx(104);
        private int textPadding = DisplayUtil.dpToPx(20);
        private TextView label;
        private ImageView icon;

        /**
         * Starts with the success icon and label. showPostHint and showForwardHint can replace
         * both later.
         */
        public SuccessView(@NonNull Context context) {
            super(context);

            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.success_icon);
            addView(icon);

            label = new TextView(context);
            label.setText("—— 发布成功 ——");
            label.setTextSize(14);
            label.setTextColor(0xffffffff);
            label.setGravity(Gravity.CENTER);
            addView(label);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        /**
         * Only a true argument changes anything. Passing false leaves whatever icon and text are
         * showing.
         */
        public void showPostHint(boolean show)
        {
            if (show) {
                icon.setImageResource(R.drawable.ic_share_item);
                label.setText("—— 试试投稿到更多圈子 ——");
            }
        }
        public void showForwardHint(boolean show)
        {
            if (show) {
                icon.setImageResource(R.drawable.ic_share_item);
                label.setText("—— 转发到更多圈子 ——");
            }
        }

        /**
         * The fixed 94dp height is the 64dp icon, a 10dp gap and the 20dp label stacked (64 + 10 +
         * 20).
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int height = DisplayUtil.dpToPx(94);

            DisplayUtil.measureExactly(icon, iconWidth, iconHeight);

            DisplayUtil.measureExactly(label, width, textPadding);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            // Centers the 104dp-wide icon horizontally. The label spans the full width, and its
            // gravity centers the text.
            int left = (getMeasuredWidth() - iconWidth) / 2;
            int top = 0;

            DisplayUtil.layoutAt(icon, left, top);

            top += iconHeight + DisplayUtil.dpToPx(10);
            DisplayUtil.layoutAt(label, 0, top);
        }

    }

    /**
     * Row of five image-only toggles, each tagged with the channel id it adds to or removes from
     * selectedIds. Being an inner class, it reads the outer rowHeight and toggleSize and refreshes
     * the outer button label after every change.
     */
    class ShareTargetsView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

        private TextView titleView;
        private ToggleButton firstToggle;
        private ToggleButton secondToggle;
        private ToggleButton thirdToggle;
        private ToggleButton fourthToggle;
        private ToggleButton fifthToggle;

        /**
         * Channel ids in the order they were checked. shareToGroups iterates them in that order.
         */
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();


        public ShareTargetsView(Context context) {
            super(context);

            setBackgroundColor(0xffffffff);

            titleView = new TextView(context);
            titleView.setText("同时分享至...");
            titleView.setTextColor(0xff808080);
            titleView.setTextSize(12);
            addView(titleView);

            firstToggle = new ToggleButton(context);
            firstToggle.setOnCheckedChangeListener(this);
            // Tags are the ids passed to PublishRequest. Their left-to-right order (2, 3, 8, 6, 1)
            // differs from their numeric order.
            firstToggle.setTag(2);
            // Empty on and off texts leave only the background drawable visible.
            firstToggle.setTextOff("");
            firstToggle.setTextOn("");
            firstToggle.setText("");
            firstToggle.setBackgroundResource(R.drawable.channel1);
            addView(firstToggle);


            secondToggle = new ToggleButton(context);
            secondToggle.setOnCheckedChangeListener(this);
            secondToggle.setTag(3);
            secondToggle.setTextOff("");
            secondToggle.setTextOn("");
            secondToggle.setText("");
            secondToggle.setBackgroundResource(R.drawable.channel_2);
            addView(secondToggle);

            thirdToggle = new ToggleButton(context);
            thirdToggle.setOnCheckedChangeListener(this);
            thirdToggle.setTag(8);
            thirdToggle.setTextOff("");
            thirdToggle.setTextOn("");
            thirdToggle.setText("");
            thirdToggle.setBackgroundResource(R.drawable.channel3);
            addView(thirdToggle);

            fourthToggle = new ToggleButton(context);
            fourthToggle.setOnCheckedChangeListener(this);
            fourthToggle.setTag(6);
            fourthToggle.setTextOff("");
            fourthToggle.setTextOn("");
            fourthToggle.setText("");
            fourthToggle.setBackgroundResource(R.drawable.channel4);
            addView(fourthToggle);

            fifthToggle = new ToggleButton(context);
            fifthToggle.setOnCheckedChangeListener(this);
            fifthToggle.setTag(1);
            fifthToggle.setTextOff("");
            fifthToggle.setTextOn("");
            fifthToggle.setText("");
            fifthToggle.setBackgroundResource(R.drawable.channel_5);
            addView(fifthToggle);
        }

        /**
         * Returns the live list the toggles edit, not a copy.
         */
        public ArrayList<Integer> getSelectedIds() {
            return selectedIds;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is read back as an Integer. A tag outside the five cases matches no branch,
            // and only the label is refreshed.
            int id = (Integer) buttonView.getTag();
            Logger.debug("devuser", "checked change id=" + id);
            switch (id) {
                case 1:
                    if (isChecked) {
                        selectedIds.add(1);
                    } else {
                        if (selectedIds.contains(1)) {
                            // Passing a boxed Integer selects remove(Object). remove(8) with an
                            // int would treat 8 as an index instead.
                            selectedIds.remove(new Integer(1));
                        }
                    }
                    break;
                case 2:
                    if (isChecked) {
                        selectedIds.add(2);
                    } else {
                        if (selectedIds.contains(2)) {
                            selectedIds.remove(new Integer(2));
                        }
                    }
                    break;
                case 3:
                    if (isChecked) {
                        selectedIds.add(3);
                    } else {
                        if (selectedIds.contains(3)) {
                            selectedIds.remove(new Integer(3));
                        }
                    }
                    break;
                case 6:
                    if (isChecked) {
                        selectedIds.add(6);
                    } else {
                        if (selectedIds.contains(6)) {
                            selectedIds.remove(new Integer(6));
                        }
                    }
                    break;
                case 8:
                    if (isChecked) {
                        selectedIds.add(8);
                    } else {
                        if (selectedIds.contains(8)) {
                            selectedIds.remove(new Integer(8));
                        }
                    }
                    break;
            }
            updateDoneButtonText();
        }

        /**
         * The height is always rowHeight (78dp). The title is 18dp tall and one default margin
         * narrower than the row, and each toggle is toggleSize square.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = rowHeight;

            DisplayUtil.measureExactly(titleView, width - DisplayUtil.getDefaultMargin(), DisplayUtil.dpToPx(18));
            DisplayUtil.measureExactly(firstToggle, toggleSize, toggleSize);
            DisplayUtil.measureExactly(secondToggle, toggleSize, toggleSize);
            DisplayUtil.measureExactly(thirdToggle, toggleSize, toggleSize);
            DisplayUtil.measureExactly(fourthToggle, toggleSize, toggleSize);
            DisplayUtil.measureExactly(fifthToggle, toggleSize, toggleSize);

            this.setMeasuredDimension(width, height);
        }

        /**
         * The title sits at the default margin m. The toggles sit 30dp down, starting at m + 10dp,
         * each one toggleSize + 2m further right. So toggle k (counting from 0) is at m + 10dp +
         * k·(36dp + 2m), and the row of toggles ends 12dp above the bottom of the 78dp row.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = DisplayUtil.getDefaultMargin();
            int top = 0;

            DisplayUtil.layoutAt(titleView, left, top);

            left += DisplayUtil.dpToPx(10);
            top += DisplayUtil.dpToPx(30);
            DisplayUtil.layoutAt(firstToggle, left, top);

            left += toggleSize + DisplayUtil.getDefaultMargin() * 2;
            DisplayUtil.layoutAt(secondToggle, left, top);

            left += toggleSize + DisplayUtil.getDefaultMargin() * 2;
            DisplayUtil.layoutAt(thirdToggle, left, top);

            left += toggleSize + DisplayUtil.getDefaultMargin() * 2;
            DisplayUtil.layoutAt(fourthToggle, left, top);

            left += toggleSize + DisplayUtil.getDefaultMargin() * 2;
            DisplayUtil.layoutAt(fifthToggle, left, top);

        }
    }
}
