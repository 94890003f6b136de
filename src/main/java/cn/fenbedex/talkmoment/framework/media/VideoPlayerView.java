/*
 * Video player view built on StandardVideoPlayer that adds a cover image, a centered play icon and
 * an overlay view, plus link resolution, deferred start and custom seek-by-swipe. setDataSource
 * records a lookup key and clears the playable source. onFind fills coverUrl and sourceUrl for
 * that key and posts to messageHandler, whose task shows the cover, sets up the source and starts
 * playback if requestStart asked for it. Touch handling turns horizontal drags into seeks and
 * marks short taps in screen 1, which the next click consumes. The event listener gets 0 when the
 * start button starts playback and 1 when playback ends.
 */
package cn.fenbedex.talkmoment.framework.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import unnamed.AppConfig;
import unnamed.BaseVideoPlayer;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DeviceUtils;
import unnamed.DisplayUtil;
import unnamed.GifImageUtils;
import com.bumptech.glide.Glide;
import unnamed.JsonUtils;
import unnamed.SessionHelper;
import unnamed.StandardVideoPlayer;
import unnamed.ThrottledClickListener;
import unnamed.VideoUtils;

public class VideoPlayerView extends StandardVideoPlayer implements LinkCallback {


    public boolean isFullscreen() {
        return currentScreen == SCREEN_FULLSCREEN;
    }

    private MediaEventListener eventListener;
    private String dataSource;
    private String coverUrl;
    private String sourceUrl;
    /**
     * Set by hideControls. While true, the idle state shows no cover, and this class measures and
     * places the bottom bar itself.
     */
    private boolean controlsHidden;
    /**
     * Set on release of a short tap while currentScreen is 1, and cleared by the next onClick that
     * consumes it.
     */
    private boolean fullscreenClickPending = false;
    /**
     * Absolute horizontal distance of the last move; only MOVE events update it. It starts at 6,
     * above the tap threshold of 5, and is reset to 6 after each detected tap.
     */
    private float deltaX = 6.0F;
    /**
     * Set by requestStart so that messageHandler's task starts playback once a source is
     * available.
     */
    private boolean startWhenReady = false;
    private String title = "";
    /**
     * When true, requestStart sets the device's music stream volume to 0.
     */
    private boolean autoSilence = true;

    public void setAutoSilence(boolean on) {
        this.autoSilence = on;
    }

    /**
     * 启动播放
     */
    public void startPlayback() {
        // From paused, it passes state code 4, calls AppConfig.release and restarts. Both checks
        // then run in turn, so if the paused branch leaves the state idle, the idle branch runs as
        // well.
        titleTextView.setVisibility(View.VISIBLE);

        if (currentState == STATE_PAUSED) {
            setState(4);
            AppConfig.release();
            restartVideo();
        }

        if (currentState == STATE_IDLE) {
            // Links starting with "file" or "/" count as local and skip the Wi-Fi check; a remote
            // link without Wi-Fi and without skipNetworkCheck only shows the dialog.
            if (!VideoUtils.getCurrentUrl(dataSourceObjects, currentUrlIndex).toString().startsWith("file") && !VideoUtils.getCurrentUrl(dataSourceObjects, currentUrlIndex).toString().startsWith("/") &&
                    !VideoUtils.isWifiConnected(getContext()) && !skipNetworkCheck) {
                showWifiDialog();
                return;
            }
            startVideo();
            setState(0);
        }
    }

    /**
     * 外部手动调用播放
     */
    public void requestStart() {
        // Posts to messageHandler right away. If sourceUrl is still empty, the task only shows the
        // cover, and the start happens when a later onFind posts again with the flag still set.
        if (currentState == STATE_IDLE) {
            onStartRequested();
        }
        if (autoSilence)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        startWhenReady = true;
        messageHandler.sendMessage(Message.obtain());
    }

    /**
     * 注册事件回调
     */
    public void setEventListener(MediaEventListener listener) {
        eventListener = listener;
    }

    /**
     * 隐藏所有控件
     */
    public void hideControls() {
        // Besides hiding the views, this flag switches onStateIdle, onMeasure and onLayout to
        // their hidden-controls behavior.
        controlsHidden = true;
        overlayView.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        setAllControlsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);

    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        // Applied after the parent has shown the dialog, so this drawable is the one that ends up
        // on the bar.
        seekDialogProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_vertical_drawable));
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
        brightnessDialogProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_vertical_drawable));
    }

    @Override
    public void showVolumeDialog(float percent, int position) {
        super.showVolumeDialog(percent, position);
        volumeDialogProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_vertical_drawable));
    }

    /**
     * With controls hidden, the parent's idle handling is skipped entirely. Otherwise the cover
     * and play icon are shown and coverUrl is loaded with Glide using the source disk cache.
     */
    @Override
    public void onStateIdle() {
        if (!controlsHidden) {
            super.onStateIdle();
            coverView.setVisibility(View.VISIBLE);
            playIconView.setVisibility(View.VISIBLE);
            if (coverUrl != null) {
                Glide.with(getContext())
                        .load(coverUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(coverView);
            }
        }
    }

    /**
     * The full-screen button while already full screen goes to the orientation branch and returns
     * without calling the parent. Other clicks run the start, definition and pending-tap checks in
     * turn and then the parent's handler.
     */
    @Override
    public void onClick(View v) {
        System.out.println("@@onClick() WaQY");
        int id = v.getId();
        if (id != R.id.full_screen_button || currentScreen != SCREEN_FULLSCREEN) {
            if (id == android.support.design.R.id.start && currentState != STATE_PLAYING) {
                requestStart();
                if (eventListener != null)
                    eventListener.onEvent(0, null);
            }

            if (id == R.id.vldefinition) {
                switchDefinition();
                // Switching definition also sets the music stream volume to 0.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            // Consumes the short tap recorded by onTouch: passes state code 7, refreshes the
            // views, sets the music stream volume index to 3 and clears the flag.
            if (currentScreen == 1 && fullscreenClickPending) {
                setState(7);
                refreshViews();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                fullscreenClickPending = false;
            }
        } else {
            BaseVideoPlayer.screenOrientation = 4;
            int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;
            // Picks the orientation argument from the current display shape: 0 when width is less
            // than height, otherwise 1.
            if (widthPixels < heightPixels) {
                DeviceUtils.setOrientation(getContext(), 0);
            } else {
                DeviceUtils.setOrientation(getContext(), 1);
            }
            BaseVideoPlayer.screenOrientation = 14;
            setState(7);
            refreshViews();
            toggleFullscreen();
            // After the toggle, the session's current player, which need not be this instance, has
            // its cover and play icon hidden.
            BaseVideoPlayer current = SessionHelper.getCurrentPlayer();
            if (current instanceof VideoPlayerView) {
                VideoPlayerView vd = (VideoPlayerView) current;
                vd.coverView.setVisibility(View.GONE);
                vd.playIconView.setVisibility(View.GONE);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrtMapIndex, int screen, Object... objects) {
        // Full screen swaps the button icon, and the title is limited to one line at most 850 px
        // wide, ending in an ellipsis.
        super.setUp(dataSourceObjects, defaultUrtMapIndex, screen, objects);
        if (currentScreen == SCREEN_FULLSCREEN) {
            fullscreenButton.setImageResource(R.drawable.rotate_left);
        }
        titleTextView.setMaxWidth(850);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void muteAudio() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * In full screen it only leaves full screen and skips the parent's end handling; the listener
     * gets event 1 either way.
     */
    @Override
    public void onPlaybackEnd() {
        if (currentScreen == SCREEN_FULLSCREEN)
            exitFullscreen();
        else
            super.onPlaybackEnd();
        if (eventListener == null)
            return;
        eventListener.onEvent(1, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // MeasureSpec.getSize returns the spec size whatever the mode, so the cover is sized to
        // the full offered area.
        int surfaceWidth = MeasureSpec.getSize(widthMeasureSpec);
        int surfaceHeight = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(overlayView, DisplayUtil.dpToPx(32), DisplayUtil.dpToPx(32));
        DisplayUtil.measureExactly(coverView, surfaceWidth, surfaceHeight);
        DisplayUtil.measureSquare(playIconView, DisplayUtil.dpToPx(48));
        // Bottom bar: full width minus 16dp, and 50dp tall.
        if (controlsHidden)
            DisplayUtil.measureExactly(bottomLayout, surfaceWidth - DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(50));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Overlay sits at half the full-screen button's left edge, level with that button's top.
        DisplayUtil.layoutAt(overlayView,
                fullscreenButton.getLeft() / 2, fullscreenButton.getTop());
        DisplayUtil.layoutAt(coverView, 0, 0);
        DisplayUtil.centerInParent(playIconView);
        if (controlsHidden) {
            // Places the bar above the progress bar with a 16dp gap; for example, height 600, bar
            // 150, progress bar 9 and 16dp at 48 px give a top of 600-150-9-48=393.
            DisplayUtil.layoutAt(bottomLayout, 0, getMeasuredHeight() - bottomLayout.getMeasuredHeight() - progressBar.getMeasuredHeight() - DisplayUtil.dpToPx(16));
        }
    }

    public void setSourceAndTitle(String link, String title) {
        // Passes 1 as the screen value, the same value that onClick and onTouch test for tap
        // handling, with the title as the only extra object.
        setUpUrl(link, 1, new Object[]{title});
    }

    /**
     * Loads into the parent's thumbImageView, which is a different view from coverView.
     */
    public void setCoverImage(String link) {
        Glide.with(getContext())
                .load(link)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(thumbImageView);
    }

    /**
     * Checks the session's current player, not this view. Any exception, for example when that
     * player is absent or of another type, is swallowed and nothing is released.
     */
    public void playIfNotFullscreen() {
        try {
            VideoPlayerView videoPlayerView = (VideoPlayerView) SessionHelper.getCurrentPlayer();
            if (videoPlayerView.isFullscreen())
                return;
            releaseAllVideos();
        } catch (Exception ignore) {
        }
    }

    public void resetCover() {
        reset();
        // Clears the thumbnail after the parent's reset.
        GifImageUtils.clearImage(thumbImageView);
    }

    /**
     * Unlike MediaPlayerView, a later result replaces a stored link when it differs and is
     * non-empty.
     */
    @Override
    public void onFind(String link, MediaInfo info) {
        if (dataSource == null || !dataSource.equals(link))
            return;

        // 如果没有封面图，或者封面图不一样了，改一下
        if (coverUrl == null || (!coverUrl.equals(info.coverUrl) && !JsonUtils.isEmpty(info.coverUrl)))
            coverUrl = info.coverUrl;
        // 更新资源地址
        if (sourceUrl == null || (!sourceUrl.equals(info.sourceUrl) && !JsonUtils.isEmpty(info.sourceUrl)))
            sourceUrl = info.sourceUrl;
        MediaManager.log("alex media +++ onfind " + dataSource + " data : " + info.toString());

        // messageHandler's task applies the updated cover and source.
        messageHandler.sendMessage(Message.obtain());
    }

    /**
     * 覆写，添加 fullscreenClickPending 变量
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.println("@@ onTouch()  WaQY");
        int id = v.getId();

        float x = event.getX();
        float y = event.getY();
        // Only the surface container gets custom handling; other views fall through to the parent.
        if (id == R.id.surface_container) {
            switch (event.getAction()) {

                // A new gesture clears all three gesture flags before the parent also sees the
                // event.
                case MotionEvent.ACTION_DOWN:
                    Log.i("JiaoZiVideoPlayer", "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ");
                    touching = true;
                    downX = x;
                    downY = y;
                    changeVolume = false;
                    changePosition = false;
                    changeBrightness = false;

                    return super.onTouch(v, event);
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    float absDeltaX = Math.abs(deltaX);
                    // Stored in the field so that ACTION_UP can tell a tap from a drag.
                    this.deltaX = absDeltaX;
                    float absDeltaY = Math.abs(deltaY);
                    if (!changePosition && !changeVolume && !changeBrightness) {
                        // No gesture is chosen until either axis passes 80 px; only a horizontal
                        // pass becomes a seek here, and a vertical pass only cancels the progress
                        // timer.
                        if (absDeltaX > 80.0F || absDeltaY > 80.0F) {
                            cancelProgressTimer();
                            if (absDeltaX >= 80.0F) {
                                if (currentState != STATE_ERROR) {
                                    changePosition = true;
                                    downPosition = getCurrentPositionWhenPlaying();
                                }
                            }
                        }
                    }
                    if (changePosition) {
                        long totalTimeDuration = getDuration();
                        // Example: downPosition 10000 ms, deltaX 270 px, duration 60000 ms and
                        // screenWidth 1080 give 10000 + 270*60000/1080 = 25000 ms, capped at the
                        // duration.
                        seekTimePosition = (int) (downPosition + deltaX * totalTimeDuration / screenWidth);
                        if (seekTimePosition > totalTimeDuration) {
                            seekTimePosition = totalTimeDuration;
                        }
                        String seekTime = VideoUtils.formatTime(seekTimePosition);
                        String totalTime = VideoUtils.formatTime(totalTimeDuration);
                        showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
                    }
                    return super.onTouch(v, event);
                default:
                    return super.onTouch(v, event);
            }
            // Runs after ACTION_UP only. DOWN, MOVE and other actions have already
            // returned.
            touching = false;
            dismissDialogs();
            if (changePosition) {
                // Passes state code 12, then seeks to the dragged position.
                setState(12);
                AppConfig.seekTo(seekTimePosition);
                long duration = getDuration();
                // Percentage with zero duration treated as 1; for example, 25000*100/60000 gives
                // 41.
                int progress = (int) (seekTimePosition * 100 / (duration == 0 ? 1 : duration));
                progressBar.setProgress(progress);
            }
            // Resetting deltaX to 6 means a later release with no move in between is not counted
            // as a tap again.
            if (this.deltaX < 5 && currentScreen == 1) {
                System.out.println("@@FULLSCREEN_CLICK = true deltaX=" + this.deltaX);
                this.fullscreenClickPending = true;
                this.deltaX = 6.0F;
            }
            // Restarts the timer cancelled when the drag began.
            startProgressTimer();
        }
        return super.onTouch(v, event);
    }

    public void setTitle(String text) {
        // Empty text is ignored; the title is kept for messageHandler's task and applied at once
        // with an empty link.
        if (JsonUtils.isEmpty(text))
            return;
        this.title = text;
        this.setSourceAndTitle("", text);
    }

    /**
     * 用于切换视频数据源
     */
    public void setDataSource(String source) {
        // Clearing sourceUrl stops messageHandler's task from setting up the old link before
        // onFind reports the new one. coverUrl is kept until onFind replaces it.
        coverView.setVisibility(View.GONE);
        playIconView.setVisibility(View.GONE);
        this.dataSource = source;
        this.sourceUrl = null;
        this.setSourceAndTitle("", "");
    }

    /**
     * Hides the title, applies the cover and, once sourceUrl is non-empty, sets screenOrientation
     * to 5, sets up the link with the stored title and starts playback if requestStart set
     * startWhenReady.
     */
    private CallbackHandler messageHandler = new CallbackHandler(new DelayedTask() {
        @Override
        public void execute() {
            titleTextView.setVisibility(View.GONE);

            if (coverUrl != null)
                setCoverImage(coverUrl);

            if (!JsonUtils.isEmpty(sourceUrl)) {
                BaseVideoPlayer.screenOrientation = 5;
                setSourceAndTitle(sourceUrl, title);
                if (startWhenReady)
                    startPlayback();
            }
        }
    });
    /**
     * Field initializers and the block below run in textual order after the parent constructor
     * returns, so getContext() works and overlayView exists before the block adds it.
     */
    private ImageView overlayView = new ImageView(getContext());
    private ImageView coverView;
    private ImageView playIconView;

    {
        // Red background, hidden by default.
        overlayView.setBackgroundColor(0xffff0000);
        overlayView.setVisibility(View.GONE);
        // An empty click listener makes the top container clickable, so taps on it are absorbed
        // there.
        topContainer.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

            }
        });
        addView(overlayView);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_progress2));
        secondaryProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_vertical_drawable));
        coverView = new ImageView(getContext());
        coverView.setVisibility(View.GONE);
        coverView.setBackgroundColor(0xff000000);
        coverView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A tap on the cover opens dataSource as a link, unless dataSource is empty.
                if (JsonUtils.isEmpty(dataSource))
                    return;
                AppContext.getInstance().openLink(dataSource, null);
            }
        });
        addView(coverView);
        playIconView = new ImageView(getContext());
        playIconView.setVisibility(View.GONE);
        playIconView.setImageResource(R.drawable.bubble_play);
        addView(playIconView);

    }

    public VideoPlayerView(Context context) {
        super(context);
    }
}
