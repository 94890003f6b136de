package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import cn.fenbedex.talkmoment.R;

/**
 * Stand-in for the video player library's player view (the library is not served by any
 * registry). A video surface with a cover (thumbImageView), a top bar (back, title), a centre
 * start button with loading and retry views, a bottom bar (time, seek bar, duration, definition,
 * fullscreen) and a thin progress line; it plays through the shared engine of AppConfig.
 * States: 0 idle, 1 preparing, 3 playing, 5 paused, 6 ended, 7 error. currentScreen 2 is
 * fullscreen, shown by a second player laid over the activity.
 */
public class BaseVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_ENDED = 6;
    public static final int STATE_ERROR = 7;
    public static final int SCREEN_FULLSCREEN = 2;

    /** Requested orientation of the activity while a player is fullscreen. */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /** Set once the user agrees to play without Wi-Fi. */
    public static boolean skipNetworkCheck;

    public int currentState = STATE_IDLE;
    public int currentScreen = -1;
    public Object[] dataSourceObjects;
    public int currentUrlIndex;
    protected Object[] objects;
    protected AudioManager audioManager;
    protected int screenWidth;
    protected boolean touching, changeVolume, changePosition, changeBrightness;
    protected float downX, downY;
    protected long downPosition, seekTimePosition;

    public TextView titleTextView;
    public ImageView thumbImageView, backButton, startButton, fullscreenButton;
    public LinearLayout topContainer, centerLayout, bottomLayout;
    public SeekBar progressBar;
    public ProgressBar secondaryProgressBar, loadingProgressBar;
    public ProgressBar seekDialogProgressBar, brightnessDialogProgressBar, volumeDialogProgressBar;
    protected FrameLayout surfaceContainer;
    protected TextureView textureView;
    protected TextView currentTimeView, totalTimeView, definitionView, retryView, dialogTextView;
    protected LinearLayout dialogLayout;

    private BaseVideoPlayer normalPlayer;
    private long pendingSeek;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long duration = getDuration();
            if (duration > 0) {
                long position = getCurrentPositionWhenPlaying();
                if (!touching) progressBar.setProgress((int) (position * 100 / duration));
                secondaryProgressBar.setProgress((int) (position * 100 / duration));
                currentTimeView.setText(VideoUtils.formatTime(position));
                totalTimeView.setText(VideoUtils.formatTime(duration));
            }
            handler.postDelayed(this, 300);
        }
    };

    public BaseVideoPlayer(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setBackgroundColor(Color.BLACK);
        int dp = (int) context.getResources().getDisplayMetrics().density;

        surfaceContainer = new FrameLayout(context);
        surfaceContainer.setId(R.id.surface_container);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, new LayoutParams(-1, -1, Gravity.CENTER));
        addView(surfaceContainer, new LayoutParams(-1, -1));

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(-1, -1));

        topContainer = bar(context, Gravity.TOP);
        backButton = icon(context, android.R.drawable.ic_menu_revert, 0, 40 * dp);
        backButton.setVisibility(GONE);
        topContainer.addView(backButton);
        titleTextView = text(context, "");
        topContainer.addView(titleTextView);

        bottomLayout = bar(context, Gravity.BOTTOM);
        bottomLayout.setVisibility(INVISIBLE);
        currentTimeView = text(context, "00:00");
        bottomLayout.addView(currentTimeView);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        bottomLayout.addView(progressBar, new LinearLayout.LayoutParams(0, -2, 1));
        totalTimeView = text(context, "00:00");
        bottomLayout.addView(totalTimeView);
        definitionView = text(context, "");
        definitionView.setId(R.id.vldefinition);
        definitionView.setOnClickListener(this);
        definitionView.setVisibility(GONE);
        bottomLayout.addView(definitionView);
        fullscreenButton = icon(context, android.R.drawable.ic_menu_zoom, R.id.full_screen_button, 40 * dp);
        bottomLayout.addView(fullscreenButton);

        secondaryProgressBar = horizontalBar(context);
        secondaryProgressBar.setVisibility(INVISIBLE);
        addView(secondaryProgressBar, new LayoutParams(-1, 2 * dp, Gravity.BOTTOM));

        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        startButton = icon(context, android.R.drawable.ic_media_play, R.id.start, 48 * dp);
        centerLayout.addView(startButton);
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        centerLayout.addView(loadingProgressBar);
        retryView = text(context, "视频加载失败，点击重试");
        retryView.setOnClickListener(this);
        retryView.setVisibility(GONE);
        centerLayout.addView(retryView);
        addView(centerLayout, new LayoutParams(-2, -2, Gravity.CENTER));

        dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setBackgroundColor(0xcc000000);
        dialogLayout.setVisibility(GONE);
        dialogTextView = text(context, "");
        dialogLayout.addView(dialogTextView);
        seekDialogProgressBar = horizontalBar(context);
        brightnessDialogProgressBar = horizontalBar(context);
        volumeDialogProgressBar = horizontalBar(context);
        dialogLayout.addView(seekDialogProgressBar, new LinearLayout.LayoutParams(120 * dp, -2));
        dialogLayout.addView(brightnessDialogProgressBar, new LinearLayout.LayoutParams(120 * dp, -2));
        dialogLayout.addView(volumeDialogProgressBar, new LinearLayout.LayoutParams(120 * dp, -2));
        addView(dialogLayout, new LayoutParams(-2, -2, Gravity.CENTER));
    }

    private LinearLayout bar(Context context, int gravity) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        addView(bar, new LayoutParams(-1, -2, gravity));
        return bar;
    }

    private ImageView icon(Context context, int drawable, int id, int size) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawable);
        if (id != 0) view.setId(id);
        view.setOnClickListener(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return view;
    }

    private TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 4, 8, 4);
        return view;
    }

    private ProgressBar horizontalBar(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        return bar;
    }

    // ---- the engine and the current player ----

    public static void setMediaInterface(MediaInterface mediaInterface) {
        AppConfig.engine.release();
        AppConfig.engine = mediaInterface;
    }

    /** Stops whatever plays and puts its player back to idle. */
    public static void releaseAllVideos() {
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (player != null && player.normalPlayer != null) {
            player.exitFullscreen();
            player = SessionHelper.getCurrentPlayer();
        }
        SessionHelper.setCurrentPlayer(null);
        AppConfig.release();
        if (player != null) {
            player.currentState = STATE_IDLE;
            player.onStateIdle();
        }
    }

    /** Back leaves fullscreen when a player is fullscreen; returns whether it did. */
    public static boolean backPress() {
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (player == null || player.normalPlayer == null) return false;
        player.exitFullscreen();
        return true;
    }

    public void setUpUrl(String url, int screen, Object... objects) {
        setUp(new Object[]{url}, 0, screen, objects);
    }

    /**
     * objects[0], when given, is the title. Setting up the source that this player already plays
     * keeps the playback.
     */
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        this.objects = objects;
        titleTextView.setText(objects != null && objects.length > 0 ? String.valueOf(objects[0]) : "");
        boolean current = SessionHelper.getCurrentPlayer() == this;
        if (current && this.dataSourceObjects != null && String.valueOf(getUrl()).equals(
                String.valueOf(VideoUtils.getCurrentUrl(dataSourceObjects, defaultUrlMapIndex)))) {
            return;
        }
        if (current) releaseAllVideos();
        this.dataSourceObjects = dataSourceObjects;
        this.currentUrlIndex = defaultUrlMapIndex;
        this.currentScreen = screen;
        showDefinition();
        currentState = STATE_IDLE;
        onStateIdle();
    }

    private Object getUrl() {
        return dataSourceObjects == null ? null : VideoUtils.getCurrentUrl(dataSourceObjects, currentUrlIndex);
    }

    private void showDefinition() {
        if (dataSourceObjects != null && dataSourceObjects[0] instanceof Map) {
            ArrayList<Object> names = new ArrayList<Object>(((Map) dataSourceObjects[0]).keySet());
            definitionView.setText(String.valueOf(names.get(currentUrlIndex)));
            definitionView.setVisibility(names.size() > 1 ? VISIBLE : GONE);
        } else {
            definitionView.setVisibility(GONE);
        }
    }

    /** Makes this the current player and prepares its source; playback starts once prepared. */
    public void startVideo() {
        BaseVideoPlayer previous = SessionHelper.getCurrentPlayer();
        if (previous != null && previous != this) releaseAllVideos();
        SessionHelper.setCurrentPlayer(this);
        currentState = STATE_PREPARING;
        refreshViews();
        AppConfig.engine.prepare(String.valueOf(getUrl()));
        attachSurface();
    }

    /** Goes back to idle, so the next start plays from the beginning. */
    public void restartVideo() {
        currentState = STATE_IDLE;
        onStateIdle();
    }

    public void reset() {
        if (SessionHelper.getCurrentPlayer() == this) {
            releaseAllVideos();
        } else {
            currentState = STATE_IDLE;
            onStateIdle();
        }
    }

    /** Reports a user action (the app passes its own codes); the stand-in keeps no action log. */
    public void setState(int action) {
    }

    void onPrepared() {
        currentState = STATE_PLAYING;
        if (pendingSeek > 0) AppConfig.seekTo(pendingSeek);
        pendingSeek = 0;
        refreshViews();
        startProgressTimer();
    }

    void onPlaybackError() {
        currentState = STATE_ERROR;
        cancelProgressTimer();
        refreshViews();
    }

    public void onPlaybackEnd() {
        cancelProgressTimer();
        progressBar.setProgress(100);
        refreshViews();
    }

    public void onStateIdle() {
        cancelProgressTimer();
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        secondaryProgressBar.setProgress(0);
        currentTimeView.setText(VideoUtils.formatTime(0));
        refreshViews();
    }

    /** A start the app asked for: shows loading until the source is ready. */
    public void onStartRequested() {
        setAllControlsVisibility(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, GONE);
    }

    public void showEmpty() {
        cancelProgressTimer();
        thumbImageView.setImageDrawable(null);
        setAllControlsVisibility(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
    }

    /** Shows the controls that fit the current state. */
    public void refreshViews() {
        backButton.setVisibility(normalPlayer != null ? VISIBLE : GONE);
        switch (currentState) {
            case STATE_PREPARING:
                setAllControlsVisibility(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, GONE);
                break;
            case STATE_PLAYING:
            case STATE_PAUSED:
                setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, GONE);
                break;
            case STATE_ERROR:
                setAllControlsVisibility(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                break;
            default:
                setAllControlsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, GONE);
        }
        startButton.setImageResource(currentState == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    public void setAllControlsVisibility(int top, int bottom, int start, int loading, int thumb, int bottomProgress, int retry) {
        topContainer.setVisibility(top);
        bottomLayout.setVisibility(bottom);
        startButton.setVisibility(start);
        loadingProgressBar.setVisibility(loading);
        thumbImageView.setVisibility(thumb);
        secondaryProgressBar.setVisibility(bottomProgress);
        retryView.setVisibility(retry);
    }

    public long getCurrentPositionWhenPlaying() {
        boolean playing = currentState == STATE_PLAYING || currentState == STATE_PAUSED;
        return playing && SessionHelper.getCurrentPlayer() == this ? AppConfig.engine.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return SessionHelper.getCurrentPlayer() == this ? AppConfig.engine.getDuration() : 0;
    }

    public void startProgressTimer() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void cancelProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    /** Plays the next definition of a map source, from the position reached. */
    public void switchDefinition() {
        if (dataSourceObjects == null || !(dataSourceObjects[0] instanceof Map)) return;
        long position = getCurrentPositionWhenPlaying();
        currentUrlIndex = (currentUrlIndex + 1) % ((Map) dataSourceObjects[0]).size();
        showDefinition();
        startVideo();
        pendingSeek = position;
    }

    // ---- dialogs ----

    public void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("当前不是WiFi网络，继续播放会消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        skipNetworkCheck = true;
                        startVideo();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        showDialog(seekDialogProgressBar, seekTime + " / " + totalTime,
                totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100 / totalTimeDuration));
    }

    public void showBrightnessDialog(int brightnessPercent) {
        showDialog(brightnessDialogProgressBar, "亮度 " + brightnessPercent + "%", brightnessPercent);
    }

    public void showVolumeDialog(float percent, int position) {
        showDialog(volumeDialogProgressBar, "音量 " + position + "%", position);
    }

    private void showDialog(ProgressBar bar, String text, int progress) {
        seekDialogProgressBar.setVisibility(bar == seekDialogProgressBar ? VISIBLE : GONE);
        brightnessDialogProgressBar.setVisibility(bar == brightnessDialogProgressBar ? VISIBLE : GONE);
        volumeDialogProgressBar.setVisibility(bar == volumeDialogProgressBar ? VISIBLE : GONE);
        bar.setProgress(progress);
        dialogTextView.setText(text);
        dialogLayout.setVisibility(VISIBLE);
    }

    public void dismissDialogs() {
        dialogLayout.setVisibility(GONE);
    }

    // ---- fullscreen ----

    /** Enters fullscreen, or leaves it when this is the fullscreen player. */
    public void toggleFullscreen() {
        if (normalPlayer != null) {
            exitFullscreen();
            return;
        }
        Activity activity = findActivity();
        if (activity == null) return;
        BaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(full, new LayoutParams(-1, -1));
        full.normalPlayer = this;
        full.setUp(dataSourceObjects, currentUrlIndex, SCREEN_FULLSCREEN, objects);
        handOver(full);
        activity.setRequestedOrientation(screenOrientation);
    }

    /** Leaves fullscreen: the player it came from takes the playback back. */
    public void exitFullscreen() {
        if (normalPlayer == null) return;
        BaseVideoPlayer normal = normalPlayer;
        normalPlayer = null;
        ((ViewGroup) getParent()).removeView(this);
        handOver(normal);
        Activity activity = findActivity();
        if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void handOver(BaseVideoPlayer to) {
        cancelProgressTimer();
        to.currentState = currentState;
        to.refreshViews();
        if (SessionHelper.getCurrentPlayer() == this) {
            SessionHelper.setCurrentPlayer(to);
            to.attachSurface();
            if (currentState == STATE_PLAYING) to.startProgressTimer();
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    // ---- input ----

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            Object url = getUrl();
            if (currentState == STATE_PLAYING) {
                AppConfig.engine.pause();
                currentState = STATE_PAUSED;
                cancelProgressTimer();
                refreshViews();
            } else if (currentState == STATE_PAUSED) {
                AppConfig.engine.start();
                currentState = STATE_PLAYING;
                startProgressTimer();
                refreshViews();
            } else if (url != null && !"".equals(url.toString()) && currentState != STATE_IDLE) {
                // From idle, VideoPlayerView.requestStart starts the video (asking about Wi-Fi first).
                String link = url.toString();
                if (!link.startsWith("file") && !link.startsWith("/") && !skipNetworkCheck
                        && !VideoUtils.isWifiConnected(getContext())) {
                    showWifiDialog();
                } else {
                    startVideo();
                }
            }
        } else if (v == retryView) {
            startVideo();
        } else if (v == fullscreenButton) {
            toggleFullscreen();
        } else if (v == backButton) {
            exitFullscreen();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) currentTimeView.setText(VideoUtils.formatTime(progress * getDuration() / 100));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSED) {
            AppConfig.seekTo(seekBar.getProgress() * getDuration() / 100);
            startProgressTimer();
        }
    }

    // ---- surface ----

    private void attachSurface() {
        if (textureView.isAvailable()) {
            AppConfig.engine.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (SessionHelper.getCurrentPlayer() == this) attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
