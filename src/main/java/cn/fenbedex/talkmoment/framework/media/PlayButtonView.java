/*
 * Draws a centered play/pause button with a spinning loading button stacked on it, and changes
 * them from controller state codes. STATE_PREPARE shows the spinner. STATE_STARTED shows the pause
 * image. STATE_PAUSE, STATE_RESET and STATE_STOPPED show the play image. STATE_QUERIED_VIDEO_URL
 * hides both. ChangedListener hears play-state changes only when the state actually flips, the
 * start of loading, and completion after STATE_STOPPED.
 */
package cn.fenbedex.talkmoment.framework.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ui.ViewHelper;
import cn.fenbedex.talkmoment.R;

public class PlayButtonView extends FrameLayout implements PlayerStateListener {

    boolean playing;
    Button playButton;
    Button loadingButton;
    boolean loading;
    Animation spinAnimation;
    int buttonSize;
    ChangedListener changedListener;

    public PlayButtonView(@NonNull Context context, OnClickListener onClickListener) {
        super(context);
        playButton = new Button(context);
        playButton.setBackgroundResource(R.drawable.talk_btn_full_play);
        if (onClickListener != null) {
            playButton.setOnClickListener(onClickListener);
        }
        addView(playButton);
        loadingButton = new Button(context);
        loadingButton.setBackgroundResource(R.drawable.talk_btn_full_loading_circle);
        loadingButton.setVisibility(INVISIBLE);
        addView(loadingButton);
        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.spin_animation);
        LinearInterpolator lin = new LinearInterpolator();
        spinAnimation.setInterpolator(lin);
        buttonSize = ViewHelper.dipToPx(context, 48);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // buttonSize is the 48dp default clamped to the current width. For example, 48dp at density
        // 3 is 144px; a width of 100 clamps it to 100, and a later width of 300 gives 144 again.
        buttonSize = Math.min(width, ViewHelper.dipToPx(getContext(), 48));
        ViewHelper.measureExactly(playButton, buttonSize, buttonSize);
        ViewHelper.measureExactly(loadingButton, buttonSize, buttonSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Horizontal offset comes from the width, vertical from the height. For example, 300x200
        // with a 144px button gives 78 and 28, passed in that order to layoutAt.
        int top2 = (getMeasuredWidth() - buttonSize) / 2;
        int left2 = (getMeasuredHeight() - buttonSize) / 2;
        ViewHelper.layoutAt(playButton, top2, left2);
        ViewHelper.layoutAt(loadingButton, top2, left2);
    }

    @Override
    public boolean onState(int state) {
        switch (state) {
            case PlaybackController.STATE_PREPARE:
                showLoading();
                break;
            case PlaybackController.STATE_STARTED:
                setPlayState(true);
                break;
            case PlaybackController.STATE_PAUSE:
            case PlaybackController.STATE_RESET:
                setPlayState(false);
                break;
            case PlaybackController.STATE_STOPPED:
                setPlayState(false);
                if (changedListener != null) {
                    changedListener.onCompleted();
                }
                break;
            case MediaManager.STATE_QUERIED_VIDEO_URL:
                hideLoading();
                // hideLoading makes the play button visible, so it is set GONE afterwards.
                playButton.setVisibility(GONE);
                break;

        }
        // Always accepts, so the controller moves on for every state this view sees.
        return true;
    }

    public void setChangedListener(ChangedListener listener) {
        this.changedListener = listener;
    }

    public void setPlayState(boolean isPlaying) {
        hideLoading();
        if (isPlaying){
            playButton.setBackgroundResource(R.drawable.talk_btn_full_pause);
        }else{
            playButton.setBackgroundResource(R.drawable.talk_btn_full_play);
        }

        // playing starts false, so an early setPlayState(false) updates the image without firing
        // onPlayStateChanged.
        boolean fire = false;
        if (playing != isPlaying) {
            playing = isPlaying;
            fire = true;
        }
        if (fire && changedListener != null) {
            changedListener.onPlayStateChanged(isPlaying);
        }
    }

    public void showLoading() {
        // The loading flag makes showLoading and hideLoading no-ops when repeated, and
        // onLoadingStart fires once per spell of loading.
        if (loading) {
            return;
        }
        loading = true;
        playButton.setVisibility(INVISIBLE);
        loadingButton.setVisibility(VISIBLE);
        loadingButton.startAnimation(spinAnimation);
        if (changedListener != null) {
            changedListener.onLoadingStart();
        }
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        loadingButton.clearAnimation();
        loadingButton.setVisibility(INVISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void release() {

    }

    /**
     * Changes only the image; playing keeps its value, so a later setPlayState(false) fires only
     * if playing was true.
     */
    public void resetPlayButton() {
        playButton.setBackgroundResource(R.drawable.talk_btn_full_play);
    }

    public interface ChangedListener {
        void onPlayStateChanged(boolean isPlaying);

        void onLoadingStart();

        void onCompleted();
    }
}
