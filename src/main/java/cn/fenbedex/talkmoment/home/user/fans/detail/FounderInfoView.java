/*
 * Shows a group's header card: a UserInfoView with avatar, name and an optional founder line, and
 * under it a grey description text. bind fills the name (with member count), the description and
 * the avatar, which Glide loads through a rounded mask sized to the avatar. setFounder toggles the
 * founder line, and recycleAvatar clears the loaded image. Measuring and layout stack the info row
 * above the description, with half a padding between them and a full padding below.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.PlaceholderTransformation;
import unnamed.RoundedMaskTransformation;
import unnamed.JsonUtils;
import unnamed.WeakTransformationWrapper;

/**
 * 圈子详细信息界面中, info的UI
 */
public class FounderInfoView extends FrameLayout {

    private UserInfoView userInfoView;
    private TextView descView;

    private int padding;

    private int headerHeight;

    public FounderInfoView(@NonNull final Context context) {
        super(context);

        padding = DisplayUtil.dpToPx(16);

        headerHeight = DisplayUtil.dpToPx(190);

        userInfoView = new UserInfoView(context);
        // Shrinks the info row's bottom padding to 8dp because the description follows directly
        // below it.
        userInfoView.bottomPadding = DisplayUtil.dpToPx(8);
        addView(userInfoView);

        descView = new TextView(context);
        descView.setTextColor(0xFFA6A6A6);
        descView.setTextSize(12);
        addView(descView);
    }

    public void bind(final String name, final String description, String headImageLink, final int memberCount) {
        // The member count is appended only when positive: name "Fans" with 12 gives "Fans(12)",
        // and with 0 it stays "Fans".
        String title = name;
        if (memberCount > 0) {
            title += "(" + memberCount + ")";
        }

        userInfoView.nameView.setText(title);
        descView.setText(description);

        // When JsonUtils.isEmpty reports the link empty, a fixed default avatar URL is loaded
        // instead.
        if (JsonUtils.isEmpty(headImageLink)) {
            headImageLink = "http://image.app.example/avatar/avatardefault_avatar.png";
        }

        // The mask is sized to the avatar so the image is clipped to the avatar bounds; it is
        // wrapped by WeakTransformationWrapper before being handed to Glide.
        final PlaceholderTransformation roundedTransformation = WeakTransformationWrapper.wrap(
                new RoundedMaskTransformation(
                        WaApplication.instance,
                        userInfoView.avatarSize));

        // DiskCacheStrategy.SOURCE caches the original download rather than the transformed
        // result.
        Glide.with(getContext())
                .load(headImageLink)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(roundedTransformation)
                .into(userInfoView.avatarView);
    }

    public void recycleAvatar() {
        GifImageUtils.clearImage(userInfoView.avatarView);
    }

    public void setFounder(final WaUserInfoModel ownerModel) {
        // A null owner hides the founder line, so UserInfoView centers the name alone against the
        // avatar.
        if (ownerModel == null) {
            userInfoView.setHasDesc(false);
        } else {
            userInfoView.setHasDesc(true);
            userInfoView.descView.setText("由“" + ownerModel.getNickName() + "”申请建立");
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        userInfoView.measure(widthMeasureSpec, 0);
        // Height is info row + half padding + description + full padding; with padding at 48 px
        // that is row + 24 + desc + 48.
        int neededHeight = userInfoView.getMeasuredHeight() + 0 + (padding / 2);
        // The description is forced to the width minus padding on both sides, which matches its
        // one-padding left offset in onLayout.
        descView.measure(MeasureSpec.makeMeasureSpec(width - padding * 2, MeasureSpec.EXACTLY), 0);

        neededHeight += descView.getMeasuredHeight() + padding;
        setMeasuredDimension(width, neededHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int currentX = 0;
        int currentY = 0;

        DisplayUtil.layoutAt(userInfoView, currentX, currentY);
        currentX = padding;
        currentY += userInfoView.getMeasuredHeight() + (padding / 2);
        DisplayUtil.layoutAt(descView, currentX, currentY);
    }
}
