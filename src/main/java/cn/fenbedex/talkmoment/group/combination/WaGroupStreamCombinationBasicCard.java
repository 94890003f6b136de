/*
 * Base for group-stream cards. It holds the shared pixel paddings, an avatar image and a nickname
 * label, and the current ChatItemModel, which onModelChanged stores. The avatar loader is looked
 * up by sender, and its result is applied on the UI thread only if the key still matches that
 * sender. Avatars load through Glide and are cropped to a circle unless the extra contains "-_-".
 * Subclasses supply getContent and do their own measuring and layout.
 */
package cn.fenbedex.talkmoment.group.combination;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;

import unnamed.AvatarCallback;
import unnamed.AvatarInfo;
import unnamed.AvatarLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;

public abstract class WaGroupStreamCombinationBasicCard extends WaBasicCombinationCard {

    /**
     * Shared spacing in pixels, converted from dp in the constructor; subclasses add mGap below
     * their content.
     */
    protected final int mImageIconPadding;
    protected int mNickNameLeftPadding;
    protected int mPaddingX;
    protected int mGap;
    protected int mMoreImagePadding;
    private int mAvatarSize;
    private ImageView mAvatarView;
    private TextView mNickName;
    /**
     * Set by onModelChanged and read by subclasses; null until the first model arrives.
     */
    protected ChatItemModel mModel;
    /**
     * Application context, used to build the avatar BitmapTransformation.
     */
    protected Context mApplicationContext;

    public WaGroupStreamCombinationBasicCard(Context context) {
        super(context);

        setBackgroundColor(0xffffffff);
        mPaddingX = DisplayUtil.dpToPx(16);
        mAvatarSize = DisplayUtil.dpToPx(28);
        mMoreImagePadding = DisplayUtil.dpToPx(1);
        mNickNameLeftPadding = DisplayUtil.dpToPx(8);
        mImageIconPadding = DisplayUtil.dpToPx(8);
        mGap = DisplayUtil.dpToPx(8);

        mApplicationContext = context.getApplicationContext();

        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        mNickName = new TextView(context);
        mNickName = new TextView(getContext());
        mNickName.setTextSize(12.0F);
        mNickName.setTextColor(0xff808080);
        // -2 is WRAP_CONTENT in both directions.
        mNickName.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        mNickName.setGravity(Gravity.CENTER_VERTICAL);

        addView(mNickName);
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {
        mModel = model;
    }

    /**
     * Keyed by sender id. The result is posted to the view's queue and applied only when the
     * returned key equals that sender, so a late result for another sender is ignored.
     */
    private void loadAvatarAndNickname() {
        final String from = mModel.getMessage().getFrom();
        AvatarLoader.with(getContext()).load(from).setCallback(new AvatarCallback.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(final String key, final AvatarInfo avatarInfo) {
                post(new DelayedTask() {
                    @Override
                    public void execute() {
                        if (key != null && key.equals(from)) {
                            loadAvatar(avatarInfo.getAvatar());
                            mNickName.setText(avatarInfo.getNickname());
                        }
                    }
                });
            }

            @Override
            public String getKey() {
                return from;
            }
        });
    }

    private void loadAvatar(String avatar) {
        // The server's default avatar is replaced with a fixed image URL.
        if (avatar.endsWith("default_avatar.jpeg")) {
            avatar = "http://image.picshare.example/legoman/avatar/avatardefault_avatar.png";
        }

        if (JsonUtils.isNoNetwork(getContext())) { return; }

        // When the extra contains "-_-", the avatar is shown as loaded, without rounding.
        if (mModel.getExtra() != null && mModel.getExtra().contains("-_-")) {
            Glide.with(getContext()).load(avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mAvatarView);
            return;
        }
        Glide.with(getContext()).load(avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new BitmapTransformation[]{new BitmapTransformation(mApplicationContext) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // Crops to an avatar-sized square and rounds it with a radius of half the size,
                // which gives a circle, for example 28 dp with radius 14 dp; the intermediate
                // bitmap is recycled once the rounded copy exists.
                Bitmap roundBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarSize, mAvatarSize);
                Bitmap bitmap = WaBitmapUtil.createRoundCornerIcon(roundBitmap, mAvatarSize, mAvatarSize / 2, 0);
                roundBitmap.recycle();
                return bitmap;
            }

            @Override
            public String getId() {
                return "avatar";
            }
        }}).crossFade().into(mAvatarView);
    }

    /**
     * The avatar is measured as an exact square. The nickname is measured with an unspecified
     * width and an exact avatar height, and the avatar size is added to the incoming height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int schoolWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int schoolHeight = MeasureSpec.getSize(heightMeasureSpec);
        DisplayUtil.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
        mNickName.measure(0, MeasureSpec.makeMeasureSpec(mAvatarSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(schoolWidth, schoolHeight + mAvatarSize);
    }

    @Override
    public void release() {
        // Subclasses call this first and then release their own content.
        GifImageUtils.clearImage(mAvatarView);
    }

    public abstract View getContent();

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
    }
}
