/*
 * Shows a one-line group notification: the event text, the group's avatar and the group's name,
 * laid out left to right. onModelChanged reads these and the group id from the model JSON and
 * loads the avatar through Glide with a rounded mask. Tapping the avatar or the name opens that
 * group by its id. The row's height comes from the avatar and the event text, and the avatar and
 * name are centred vertically on the event text.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.GradientRingView;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.PlaceholderTransformation;
import unnamed.RoundedMaskTransformation;
import unnamed.WeakTransformationWrapper;

public class WaGroupStreamNotificationCard extends WaBasicCombinationCard implements View.OnClickListener {

    private ImageView mAvatarView;
    private TextView mActionView;
    private TextView mGroupName;

    /**
     * These pixel sizes are set once in the constructor from 20, 16 and 4 dp; mGap is this class's
     * own field.
     */
    private int mAvatarSize;
    private int mPadding;
    private int mGap;

    private String mGroupId;

    public WaGroupStreamNotificationCard(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mAvatarSize = DisplayUtil.dpToPx(20);
        mPadding = DisplayUtil.dpToPx(16);
        mGap = DisplayUtil.dpToPx(4);

        mActionView = new TextView(context);
        mActionView.setTextColor(0xff424242);
        mActionView.setTextSize(14);
        addView(mActionView);

        // A GradientRingView serves as the avatar image view, and it shares this card as click
        // listener with the name.
        mAvatarView = new GradientRingView(context);
        mAvatarView.setOnClickListener(this);
        addView(mAvatarView);

        mGroupName = new TextView(context);
        mGroupName.setTextColor(0xff003569);
        mGroupName.setOnClickListener(this);
        mGroupName.setTextSize(14);
        addView(mGroupName);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        try {
            JSONObject object = new JSONObject(model.getJson());
            String event = object.optString("event");
            mActionView.setText(event);
            // getJSONObject throws when info is missing or not an object. The catch below swallows
            // this, so the event text is set but the avatar, name and group id keep their earlier
            // values.
            JSONObject info = object.getJSONObject("info");

            // The rounded mask is sized to mAvatarSize, matching the square the avatar is measured
            // to.
            PlaceholderTransformation placeholder = WeakTransformationWrapper.wrap(new RoundedMaskTransformation(WaApplication.appContext,
                    mAvatarSize)
            );

            Glide.with(getContext())
                    .load(info.optString("avatar"))
                    .transform(new BitmapTransformation[]{placeholder})
                    .into(mAvatarView);

            mGroupName.setText(info.optString("name"));


            // Both texts have changed, so their sizes must be measured again before the row is
            // laid out.
            mActionView.requestLayout();
            mGroupName.requestLayout();
            mGroupId = info.optString("group");
        } catch (JSONException e) {

        }
    }

    @Override
    public void release() {
        super.release();

        GifImageUtils.clearImage(mAvatarView);
    }

    @Override
    public void onClick(View v) {
        // The base card handles every click first; only the avatar and the name add navigation to
        // the group.
        super.onClick(v);

        if (v == mAvatarView || v == mGroupName) {
            FansGroupManager.getInstance().enterGroupByName(getContext(), mGroupId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        DisplayUtil.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);

        mActionView.measure(0, 0);

        // The name may use at most what is left after both paddings, two gaps, the event text and
        // the avatar. For example, in px, width 1080, padding 48, gap 12, event text 200 and
        // avatar 60 leave 1080 - 96 - 24 - 200 - 60 = 700.
        int width = measuredWidth - mPadding * 2 - mGap * 2 - mActionView.getMeasuredWidth() - mAvatarSize;
        mGroupName.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);

        // The name's height is not counted, so the row is as tall as the larger of the avatar and
        // the event text, plus top and bottom padding.
        setMeasuredDimension(measuredWidth, Math.max(mAvatarSize, mActionView.getMeasuredHeight()) + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = mPadding;
        // Only the event text is centred against the card; the avatar and name are centred against
        // the event text, which keeps all three on one axis.
        DisplayUtil.alignVerticalCenter(mActionView, this, x);

        x += mActionView.getMeasuredWidth() + mGap;
        DisplayUtil.alignVerticalCenter(mAvatarView, mActionView, x);

        // Each later child starts one gap after the end of the previous one.
        x += mAvatarSize + mGap;
        DisplayUtil.alignVerticalCenter(mGroupName, mActionView, x);
    }
}
