/*
 * Renders one entry of the user's own fans-group list as a rounded white card. The outer item
 * stores mModel and passes the FansGroupModel to the inner ContentView, which loads the avatar
 * with Glide and fills in the name, member count, badge and two optional icons. The outer view
 * only adds a 2dp margin around a fixed 88dp content height. ContentView places its children at
 * fixed dp offsets and flashes its background on touch.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.INoProGuard;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.talk.TalkNumberView;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.animation.ArgbEvaluator;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.PlaceholderTransformation;
import unnamed.Releasable;
import unnamed.RoundedMaskTransformation;
import unnamed.WeakTransformationWrapper;

/**
 * 我的兴趣部落中的item
 */
public class WaSelfFansGroupListItemView extends WaBaseRecycleItem<FansGroupModel> implements INoProGuard, Releasable {
    /**
     * Kept for ContentView.bind, which reads hostUser from this field rather than from its
     * argument.
     */
    public FansGroupModel mModel;

    private ContentView mContentView;
    private int mContentPadding = DisplayUtil.dpToPx(2);
    /**
     * Content height in pixels; the fixed dp offsets in ContentView.onLayout are laid out within
     * it.
     */
    private int mContentHeight = DisplayUtil.dpToPx(88);

    public WaSelfFansGroupListItemView(Context context) {
        super(context);
        mContentView = new ContentView(context);
        this.addView(mContentView);
    }

    @Override
    public void setModel(FansGroupModel model) {
        // mModel must be set before onModelChanged because bind reads mModel.hostUser; in the
        // reverse order it would read the previous model or null.
        this.mModel = model;
        this.onModelChanged(model);
    }

    @Override
    protected void onModelChanged(FansGroupModel model) {
        mContentView.bind(model);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 88dp of content plus 2dp above and below gives a 92dp item, and the content is
        // 4dp narrower than the item.
        int height = mContentHeight + 2 * this.mContentPadding;

        DisplayUtil.measureExactly(mContentView, widthSize - 2 * mContentPadding, mContentHeight);

        this.setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(mContentView, mContentPadding, mContentPadding);
    }

    @Override
    public void release() {
        super.release();
        GifImageUtils.clearImage(mContentView.avatarView);
    }


    /**
     * Card body: avatar on the left, name and member count beside it, a count badge in the
     * top-right corner, and optional flag and VIP icons.
     */
    class ContentView extends ViewGroup {
        private ImageView avatarView;
        private TextView nameView;
        private TextView memberCountView;
        private TalkNumberView badgeView;
        private ImageView flagIcon, vipIcon;
        /**
         * The touch animation recolours this same drawable rather than setting a new background.
         */
        private GradientDrawable background = new GradientDrawable();
        private int avatarSize;

        public ContentView(Context context) {
            super(context);
            background.setCornerRadius(DisplayUtil.dpToPx(6));
            background.setColor(0xffffffff);
            this.setBackground(background);

            this.avatarSize = DisplayUtil.dpToPx(56);
            avatarView = new ImageView(context);
            this.addView(avatarView);

            this.nameView = new TextView(context);
            this.nameView.setTextColor(0xff424242);
            this.nameView.setTextSize(16);
            this.nameView.getPaint().setFakeBoldText(true);
            this.nameView.setSingleLine();
            this.nameView.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(this.nameView);

            this.memberCountView = new TextView(context);
            memberCountView.setTextColor(0xff808080);
            memberCountView.setTextSize(12);
            this.addView(memberCountView);

            this.badgeView = new TalkNumberView(context, false);
            this.addView(this.badgeView);
            this.badgeView.setBackgroundResource(R.drawable.talk_number_view);
            this.badgeView.textView.setTextColor(0xffff3b30);
            this.badgeView.textView.setTextSize(12);

            flagIcon = new ImageView(context);
            flagIcon.setImageResource(R.drawable.attestation);
            flagIcon.setVisibility(View.GONE);
            this.addView(flagIcon);

            vipIcon = new ImageView(context);
            vipIcon.setImageResource(R.drawable.tb_group_vip);
            vipIcon.setVisibility(View.GONE);
            this.addView(vipIcon);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = super.onTouchEvent(event);

            // Only ACTION_DOWN starts the flash; the super call's result is returned unchanged, so
            // normal click handling decides it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // -1 is 0xffffffff (white). ArgbEvaluator interpolates each channel, so the
                // background fades from white to grey over 100ms.
                ValueAnimator animator = ValueAnimator.ofInt(-1, 0xffe5e5e5);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (Integer) animation.getAnimatedValue();
                        background.setColor(color);
                    }
                });
                animator.setDuration(100);
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();

                // The fade back to white starts 200ms after the press whatever the finger does,
                // giving a fixed flash: 100ms to grey, about 100ms held, then 100ms back.
                AppContext.getInstance().postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {
                        ValueAnimator animator = ValueAnimator.ofInt(0xffe5e5e5, -1);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int color = (Integer) animation.getAnimatedValue();
                                background.setColor(color);
                            }
                        });
                        animator.setDuration(100);
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.start();
                    }
                }, 200);
            }

            return result;
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            DisplayUtil.measureExactly(avatarView, avatarSize, avatarSize);
            // The name width leaves room for the 8dp left margin, the 56dp avatar, an 8dp gap and
            // 8dp on the right: content 360dp wide gives a 280dp name.
            nameView.measure(MeasureSpec.makeMeasureSpec(width - (avatarSize + DisplayUtil.dpToPx(24)), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            // The other children take their natural size; only the name is constrained, and it is
            // cut with an ellipsis.
            memberCountView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            badgeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            flagIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            vipIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            this.setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = DisplayUtil.dpToPx(8);
            // The avatar is centered vertically: in 88dp of content it sits at y = (88 - 56) / 2 =
            // 16dp.
            int y = (getMeasuredHeight() - avatarSize) / 2;

            DisplayUtil.layoutAt(avatarView, x, y);
            x = avatarView.getRight() + DisplayUtil.dpToPx(8);
            // The name starts 8dp right of the avatar (x = 72dp) and 5dp below the avatar's top.
            DisplayUtil.layoutAt(this.nameView, x, y + DisplayUtil.dpToPx(5));

            // A visible VIP icon takes the member count's start position and pushes the count
            // right by its width plus 4dp.
            if (vipIcon.getVisibility() == View.VISIBLE) {
                y = DisplayUtil.dpToPx(51);
                DisplayUtil.layoutAt(vipIcon, x, y);
                x = x + vipIcon.getMeasuredWidth() + DisplayUtil.dpToPx(4);
            }

            // These y values are fixed offsets from the top, not values derived from the measured
            // height.
            y = DisplayUtil.dpToPx(49);
            DisplayUtil.layoutAt(memberCountView, x, y);
            // The badge is pinned 2dp from the top and right edges.
            x = getMeasuredWidth() - badgeView.getMeasuredWidth() - DisplayUtil.dpToPx(2);
            y = DisplayUtil.dpToPx(2);
            DisplayUtil.layoutAt(badgeView, x, y);

            if (flagIcon.getVisibility() == View.VISIBLE) {
                // The flag overlaps the avatar's bottom-right corner, inset 2dp from its right
                // edge and 1dp from its bottom.
                x = avatarView.getRight() - flagIcon.getMeasuredWidth() - DisplayUtil.dpToPx(2);
                y = avatarView.getBottom() - flagIcon.getMeasuredHeight() - DisplayUtil.dpToPx(1);
                DisplayUtil.layoutAt(flagIcon, x, y);
            }
        }


        public void bind(FansGroupModel model) {
            this.loadAvatar(model.avatarUrl);

            String name = model.groupName;
            this.nameView.setText(name);

            WaUserInfoModel hostUser = mModel.hostUser;

            // Counts above 10000 are shown in units of 万 using integer division: 25999 becomes
            // 成员2万, while exactly 10000 stays 成员10000.
            int memberCount = model.memberSize;
            String memberStr = "成员" + memberCount;
            if (memberCount > 10000) {
                memberStr = "成员" + (memberCount / 10000) + "万";
            }

            this.memberCountView.setText(memberStr);

            // A status of 0 hides the badge; any other value is shown as the badge number.
            if (model.status == 0) {
                this.badgeView.setVisibility(View.GONE);
            } else {
                this.badgeView.setVisibility(View.VISIBLE);
                this.badgeView.setNum(model.status);
            }

            // The flag shows for any nonzero kind.
            if (model.kind != 0) {
                this.flagIcon.setVisibility(View.VISIBLE);
            } else {
                this.flagIcon.setVisibility(GONE);
            }

            // The icon appears only for searchable groups; auditors get the auditor image in the
            // same slot and others get the VIP image.
            if (model.isSearchable) {
                vipIcon.setVisibility(View.VISIBLE);

                if (model.isCurrentUserAuditor()) {
                    vipIcon.setImageResource(R.drawable.fans_group_auditor_icon);
                } else {
                    vipIcon.setImageResource(R.drawable.tb_group_vip);
                }

            } else {
                vipIcon.setVisibility(View.GONE);
            }
        }


        private void loadAvatar(String avatarUrl) {
            // A null or empty url shows the default avatar without starting a Glide request.
            if (TextUtils.isEmpty(avatarUrl)) {
                this.avatarView.setImageResource(R.drawable.fans_group_list_avatar_default);
                return;
            }

            // For a destroyed context the method returns without touching the view, so the
            // previous avatar stays.
            if (JsonUtils.isContextDestroyed(this.getContext())) {
                return;
            }

            avatarUrl = AppUtils.resolveUrl(avatarUrl);
            // The rounded mask is sized to avatarSize and built with the application instance
            // rather than this view's context.
            PlaceholderTransformation transformation = WeakTransformationWrapper.wrap(
                new RoundedMaskTransformation(WaApplication.sInstance, this.avatarSize)
            );

            // head_default shows while loading; SOURCE caches the original downloaded data.
            Glide.with(this.getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.head_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(transformation)
                    .crossFade()
                    .into(this.avatarView);
        }
    }
}
