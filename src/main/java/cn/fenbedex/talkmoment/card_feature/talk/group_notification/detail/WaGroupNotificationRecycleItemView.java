package cn.fenbedex.talkmoment.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;

import unnamed.EventTracker;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import unnamed.JsonUtils;
import unnamed.PlaceholderTransformation;
import unnamed.PopupManager;
import unnamed.RoundedMaskTransformation;
import unnamed.ThrottledClickListener;
import unnamed.WaRedPointView;
import unnamed.WeakTransformationWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * One notification row. The avatar has an unread dot, and the name and action text form the first
 * line. The time sits at the avatar's bottom, and optional content and comment follow below.
 * Friend applications also get an accept button.
 */
public class WaGroupNotificationRecycleItemView extends WaBaseRecycleItem<WaGroupNotificationModel> {

	public static int TYPE_TEXT = 0;
	public static int TYPE_IMAGE = 1;

	private ImageView mAvatar;

	private TextView mNameTextView;

	private TextView mActionDescTextView;

	private TextView mContent;

	private WaRedPointView mRedPoint;

	private TextView mTimeView;

	private TextView mActionBtn;

	private TextView mCommentView;

	private int mAvatarSize;

	private int mPadding;

	private int mInnerPadding;

	private int mActionBtnWidth;

	private int mActionBtnHeight;

	private WaGroupNotificationModel mModel;

	public WaGroupNotificationRecycleItemView(@NonNull Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);

		mPadding = DisplayUtil.dpToPx(16);
		mInnerPadding = DisplayUtil.dpToPx(8);
		mAvatarSize = DisplayUtil.dpToPx(40);
		mActionBtnWidth = DisplayUtil.dpToPx(66);
		mActionBtnHeight = DisplayUtil.dpToPx(28);


		mAvatar = new ImageView(context);
		mAvatar.setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onThrottledClick(View v) {
				EventTracker.getInstance().onEvent(getContext(), "notice_like_userpic");
				// The cast keeps only the low 32 bits of userId.
				ProfileNavigator.openProfile(context, (int)mModel.userId);
			}
		});
		addView(mAvatar);

		mRedPoint = new WaRedPointView(context);
		addView(mRedPoint);

		mNameTextView = new TextView(context);
		mNameTextView.setTextColor(DisplayUtil.getColorRes(R.color.wa_dark_text_color));
		mNameTextView.setTextSize(15f);
		mNameTextView.setSingleLine();
		mNameTextView.setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onThrottledClick(View v) {
				ProfileNavigator.openProfile(context, (int)mModel.userId);
			}
		});
		addView(mNameTextView);

		mActionDescTextView = new TextView(context);
		mActionDescTextView.setTextColor(0xff424242);
		mActionDescTextView.setTextSize(15f);
		addView(mActionDescTextView);

		mTimeView = new TextView(context);
		mTimeView.setTextColor(0xffa6a6a6);
		mTimeView.setTextSize(11f);
		addView(mTimeView);

		mActionBtn = new TextView(context);
		mActionBtn.setGravity(Gravity.CENTER);
		addView(mActionBtn);

		mContent = new TextView(context);
		mContent.setTextSize(14f);
		mContent.setTextColor(0xff808080);
		mContent.setBackgroundColor(0xfff1f3f5);
		mContent.setPadding(mInnerPadding, mInnerPadding, mInnerPadding, mInnerPadding);
		mContent.setOnClickListener(new ThrottledClickListener(){
			@Override
			public void onThrottledClick(View v) {
				// Friend apply, friend accept and group member add notifications have no detail
				// view, so tapping the content does nothing.
				if (isNoDetailView()) {
					return;
				}
				AppContext.getInstance().showPopup((View)new GroupNotificationDetailView(context, mModel.targetId, false), (PopupManager.PopupCallback)null);
			}
		});

		addView(mContent);

		mCommentView = new TextView(context);
		mCommentView.setTextColor(0xff424242);
		mCommentView.setTextSize(14f);
		addView(mCommentView);

	}

	private boolean isNoDetailView() {
		return "user_friend_apply".equals(mModel.type) || "user_friend_accept".equals(mModel.type) || "group_member_add".equals(mModel.type);
	}

	private void setAccept(boolean isAccept) {
		if (isAccept) {
			mActionBtn.setText("已添加");
			mActionBtn.setTextColor(Color.WHITE);
			mActionBtn.setBackgroundResource(R.drawable.wa_notification_btn_bg_gray);
			// Removing the listener keeps an accepted request from being sent again.
			mActionBtn.setOnClickListener(null);
		} else {
			mActionBtn.setText("接受");
			mActionBtn.setTextColor(Color.WHITE);
			GradientDrawable gd = new GradientDrawable();
			// 14dp is half of the 28dp button height, which gives fully rounded ends.
			gd.setCornerRadius(DisplayUtil.dpToPx(14));
			gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
			gd.setColors(new int[]{getResources().getColor(R.color.wa_orange_start), getResources().getColor(R.color.wa_dark_text_color)});
			mActionBtn.setBackground(gd);
			mActionBtn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					ProfileNavigator.acceptFriendApply(mModel.userId, new ResultCallback<String>() {
						@Override
						public void onResult(String result) {
							// A null result means success. Any other string is an error message,
							// shown as is, and the button stays in its accept state.
							if (result == null) {
								JsonUtils.showToast(getContext(), "添加好友成功");
								setAccept(true);
							} else {
								JsonUtils.showToast(getContext(), result);
							}

						}
					});
				}
			});
		}
	}

	@Override
	protected void onModelChanged(WaGroupNotificationModel model) {

		mModel = model;

		if (model.unread) {
			mRedPoint.setVisibility(VISIBLE);
		} else {
			mRedPoint.setVisibility(GONE);
		}

		mActionDescTextView.setText(model.actionDesc);

		if (JsonUtils.isEmpty(model.content)) {
			mContent.setVisibility(GONE);
		} else {
			mContent.setText(model.content);
			mContent.setVisibility(VISIBLE);
		}

		if (JsonUtils.isEmpty(model.comment)) {
			mCommentView.setVisibility(GONE);
		} else {
			mCommentView.setVisibility(VISIBLE);
			String commentName = model.replied ? "<font color = '#a6a6a6'>回复了你：</font>" : "<font color = '#a6a6a6'>评论内容：</font>";
			mCommentView.setText(Html.fromHtml(commentName + model.comment));
			mCommentView.requestLayout();
		}
		mNameTextView.setText(model.nickname);
		mNameTextView.requestLayout();

		// The suffix is added only when the notification refers to target content; replies and
		// comments get different wording.
		String timeStringFormat = TimeFormatUtils.formatTime(model.time);
		if(!JsonUtils.isEmpty(model.targetText)) {
			if (model.replied) {
				timeStringFormat += " 对这条内容";
			} else {
				timeStringFormat += " 对这条内容进行评论";
			}
		}
		mTimeView.setText(timeStringFormat);
		mTimeView.requestLayout();

		loadAvatar(model.avatarUrl);

		// Only friend applications show the action button, and its state follows mState of the
		// extra model.
		if ("user_friend_apply".equals(model.type)) {
			mActionBtn.setVisibility(VISIBLE);
			Object object = mModel.extra;
			if (object instanceof WaUserFriendApplyModel) {
				if (((WaUserFriendApplyModel)object).mState == 0) {
					setAccept(false);
				} else {
					setAccept(true);
				}
			}
		} else  {
			mActionBtn.setVisibility(GONE);
		}
	}

	@Override
	public void release() {
		GifImageUtils.clearImage(mAvatar);
	}

	protected void loadAvatar(final String url) {
		// Skips the image load when the context is already destroyed.
		if (JsonUtils.isContextDestroyed(getContext())) {
			return;
		}
		PlaceholderTransformation transformation = WeakTransformationWrapper.wrap(new RoundedMaskTransformation(WaApplication.sContext, mAvatarSize));
		Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().transform(new BitmapTransformation[]{transformation}).into(mAvatar);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		DisplayUtil.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
		mRedPoint.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mActionDescTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Width left for the name. Example at 3px per dp and 1080px wide: 1080 - 96 - 120 - 48 =
		// 816px, minus the action text. A visible button takes another 198 + 48 + 24 = 270px.
		int usedWidth = width - mPadding * 2 - mAvatarSize - mInnerPadding * 2 - mActionDescTextView.getMeasuredWidth();
		if (mActionBtn.getVisibility() == VISIBLE) {
			DisplayUtil.measureExactly(mActionBtn, mActionBtnWidth, mActionBtnHeight);
			usedWidth -= mActionBtnWidth + mPadding + mInnerPadding;
		}
		mNameTextView.measure(MeasureSpec.makeMeasureSpec(usedWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		mTimeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		// Base height is 16 + 40 + 8 + 16 = 80dp, which includes the gap below the avatar even
		// when no content follows.
		int usedHeight = mPadding + mAvatarSize + mInnerPadding + mPadding;
		// Content and comment span from the name column to the right padding: the width minus
		// 2×16, 8 and 40 dp.
		int contentWidth = width - mPadding * 2 - mInnerPadding - mAvatarSize;
		if (mContent.getVisibility() == VISIBLE) {
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			usedHeight +=  mContent.getMeasuredHeight();
		}
		if (mCommentView.getVisibility() == VISIBLE) {
			mCommentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			usedHeight += mCommentView.getMeasuredHeight() + mInnerPadding;
		}
		setMeasuredDimension(width, usedHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentLeft = mPadding;
		int contentTop = mPadding;
		DisplayUtil.layoutAt(mAvatar, contentLeft, contentTop);
		// The red dot sits on the avatar's top-right corner.
		int redpointLeft = mAvatar.getRight() - mRedPoint.getMeasuredWidth();
		int redpointTop = mAvatar.getTop();
		DisplayUtil.layoutAt(mRedPoint, redpointLeft, redpointTop);
		contentLeft += mAvatarSize + mInnerPadding;
		DisplayUtil.layoutAt(mNameTextView, contentLeft, contentTop);
		contentLeft += mNameTextView.getMeasuredWidth() + mInnerPadding;
		DisplayUtil.layoutAt(mActionDescTextView, contentLeft, contentTop);
		// Returns to the name column's left edge, so time, content and comment line up under the
		// name.
		int timeLeft = contentLeft - mNameTextView.getMeasuredWidth() - mInnerPadding;
		int timeTop = mAvatar.getBottom() - mTimeView.getMeasuredHeight();
		DisplayUtil.layoutAt(mTimeView, timeLeft, timeTop);
		int contentViewLeft = timeLeft;
		int contentViewTop = mAvatar.getBottom() + mInnerPadding;
		DisplayUtil.layoutAt(mContent, contentViewLeft, contentViewTop);
		if (mCommentView.getVisibility() == VISIBLE) {
			// The comment goes one inner padding below the content box.
			contentViewTop += mContent.getMeasuredHeight() + mInnerPadding;
			DisplayUtil.layoutAt(mCommentView, contentViewLeft, contentViewTop);
		}
		if (mActionBtn.getVisibility() == VISIBLE) {
			// The button is right-aligned inside the padding and centered vertically on the
			// avatar.
			DisplayUtil.alignVerticalCenter(mActionBtn, mAvatar, getMeasuredWidth() - mPadding - mActionBtnWidth);
		}
	}
}
