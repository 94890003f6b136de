/*
 * Shows an audio item as a fixed-height row with a cover image, a play button over it, a two-line
 * title, and a source label with its icon. setModel parses the model's JSON content into AudioData
 * and binds the title, the cover and the stream URL to a MediaPlayerWrapper; tapping the row or
 * the button starts playback. release stops the player and flags the card so the next setModel
 * rebinds even for the same model. The inner content view creates the child views and stores them
 * in the card's fields, and getContent returns it.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.ViewUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.framework.media.MediaPlayerWrapper;
import cn.fenbedex.talkmoment.framework.media.PlayButtonView;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import unnamed.Logger2;

/**
 * 语音电台卡片
 */

public class WaAudioCard extends WaChatBasicCard implements View.OnLongClickListener {

    private PlayButtonView mPlayBtn;

    private TextView mTitleView;
    private TextView mSrcView;
    private ImageView mSourceIcon;
    private ImageView mAvatar;

    private AudioCardContent mCardContent;

    private MediaPlayerWrapper mPlayer;

    public WaAudioCard(Context context) {
        super(context, "audio");


        // The player must exist before AudioCardContent is built, because that constructor
        // registers the play button as the player's listener.
        mPlayer = new MediaPlayerWrapper(context);
        mCardContent = new AudioCardContent(context);
        mCardContent.setOnLongClickListener(this);
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);

        // Rebinding is skipped when the base card reports the same model and nothing has been
        // released since, so an item that stays bound is not reset.
        if(mIsSameModel && !mIsStateChanged) {
            return;
        }

        mIsStateChanged = false;

        // On a JSONException only the stack trace is printed, and the views keep what they showed
        // before.
        try {
            JSONObject content = new JSONObject(model.getContent());
            AudioData audioData = AudioData.parse(content);

            mPlayBtn.resetPlayButton();
            mTitleView.setText(audioData.title);

            mPlayer.setUrl(audioData.url);

            // The default avatar is set first, so a reused card never shows the previous item's
            // cover while Glide loads, or when the audio has no images.
            mAvatar.setImageResource(R.drawable.default_avatar_icon);
            if(audioData.images.size() > 0) {
                Glide.with(getContext()).load(audioData.images.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mAvatar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();

        Logger2.info("alex +++ release model " + mModel.getContent());

        mPlayer.stop();

        // Forces the next setModel past the same-model check, so the button, title and URL are
        // bound again after the player was stopped.
        mIsStateChanged = true;
    }

    @Override
    public ViewGroup getContent() {
        return mCardContent;
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumes the long press without any action, so nothing else reacts to it.
        return true;
    }

    class AudioCardContent extends FrameLayout {


        /**
         * Fixed row height (84dp) and the side of the square source icon (16dp), both converted to
         * pixels in the constructor.
         */
        int mHeight;
        int mIconSize;

        public AudioCardContent(@NonNull Context context) {
            super(context);

            mAvatar = new ImageView(context);
            mAvatar.setImageResource(R.drawable.default_avatar_icon);
            addView(mAvatar);

            mHeight = ViewUtil.dp2px(context, 84);
            mIconSize = ViewUtil.dp2px(context, 16);

            mTitleView = new TextView(getContext());
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextSize(getSize(R.dimen.chat_card_audio_title_font_size));
            mTitleView.setTextColor(getColor(R.color.chat_card_text_color));
            mTitleView.setGravity(Gravity.TOP);
            mTitleView.setMaxLines(2);
            mTitleView.setPadding(0, mPaddingY, mPaddingX, 0);
            addView(mTitleView);

            mSourceIcon = new ImageView(context);
            mSourceIcon.setImageResource(R.drawable.chat_audio_card_icon);
            addView(mSourceIcon);

            mSrcView = new TextView(context);
            mSrcView.setTextSize(getSize(R.dimen.chat_card_audio_source_font_size));
            mSrcView.setTextColor(getColor(R.color.chat_card_source_text_color));
            mSrcView.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);
            mSrcView.setText(R.string.default_app_name);
            addView(mSrcView);

            mPlayBtn = new PlayButtonView(context, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.play();
                }
            });
            mPlayer.setListener(mPlayBtn);
            addView(mPlayBtn);



            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.play();
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int cardWidth = MeasureSpec.getSize(widthMeasureSpec);

            setMeasuredDimension(cardWidth, mHeight);

            // The cover is a square as tall as the row minus the vertical padding, and the play
            // button is half its side. With mPaddingY at 8dp, that gives a 68dp cover and a 34dp
            // button.
            int iconWidth = mHeight - 2 * mPaddingY;

            ViewUtil.measureExactly(mPlayBtn, iconWidth / 2, iconWidth / 2);
            ViewUtil.measureExactly(mAvatar, iconWidth, iconWidth);

            // The texts start after the cover plus padding on both of its sides, and take the rest
            // of the width.
            int contentLeft = iconWidth + mPaddingX * 2;
            int contentWidth = cardWidth - contentLeft;

            ViewUtil.measureExactly(mSourceIcon, mIconSize, mIconSize);

            // The title gets the height left after the source icon and the padding. With mPaddingY
            // at 8dp and the 16dp icon, that is 84 - 16 - 16 = 52dp.
            ViewUtil.measureExactly(mTitleView, contentWidth, mHeight - mIconSize - mPaddingY * 2);
            ViewUtil.measureExactly(mSrcView, contentWidth - mIconSize, mHeight - mTitleView.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int top1 = mPaddingY;
            ViewUtil.layoutAt(mAvatar, top1, mPaddingY);

            // play button is centered over the avatar
            top1 = (getMeasuredHeight() - mPlayBtn.getMeasuredHeight()) / 2;
            ViewUtil.layoutAt(mPlayBtn, top1, top1);

            // The text column begins to the right of the cover. The title sits at the top, and the
            // source line goes just below the title's measured height.
            int startX = mPaddingY + mPaddingX + mAvatar.getMeasuredWidth();
            ViewUtil.layoutAt(mTitleView, startX, 0);
            top1 = mTitleView.getMeasuredHeight();

            // The icon is shifted down by mPaddingY to line up with the top padding the source
            // text applies inside itself; the source text starts right after the icon.
            ViewUtil.layoutAt(mSourceIcon, startX, top1 + mPaddingY);
            startX += mIconSize;
            ViewUtil.layoutAt(mSrcView, startX, top1);
        }
    }
}
