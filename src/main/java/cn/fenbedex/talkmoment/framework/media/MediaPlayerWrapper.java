/*
 * Wraps an Android MediaPlayer for one url, driven by its own PlaybackController; onState turns
 * each controller state into start, pause or release of the player and then forwards it to the
 * listener. setUrl replaces the controller and player, sets the data source and wakes a
 * PausableThread. Once the controller reports STATE_PREPARE and a url is set, that worker posts
 * prepareAsync to the UI dispatcher. onPrepared calls controller.resume, which leads to
 * STATE_STARTED and player.start. play goes through MediaManager.activate, so other registered
 * controllers are reset first.
 */
package cn.fenbedex.talkmoment.framework.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.AppContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.PausableThread;

public class MediaPlayerWrapper implements PlayerStateListener {

    MediaPlayer player;
    PlaybackController controller;
    String url;
    PausableThread prepareWorker;
    boolean prepared = false;
    /**
     * Held weakly so the wrapper does not keep the Context alive.
     */
    WeakReference<Context> contextRef;
    private PlayerStateListener listener;

    public MediaPlayerWrapper(Context context) {
        contextRef = new WeakReference<Context>(context);
        initPlayer();
        initWorker();
        initController();
    }

    private void initController() {
        controller = new PlaybackController();
        controller.setListener(this);
    }

    private void initWorker() {

        // runs prepareAsync once a source is set and the controller asked to prepare
        prepareWorker = new PausableThread() {
            @Override
            public void doWork() {
                AppContext.getUiDispatcher().post(new DelayedTask() {
                    @Override
                    public void execute() {
                        startPreparing();
                    }
                });
            }

            @Override
            public boolean isReady() {
                Logger.info("mira +++ mIsprepaed " + prepared + " " + url);
                // True only after onState(STATE_PREPARE) has set prepared and while url is
                // non-null; stop clears both.
                return prepared && url != null;
            }

        };

        prepareWorker.start();

    }

    /**
     * stop nulls the worker, so a later prepare builds a new one.
     */
    private void notifyWorker() {
        if (prepareWorker == null) {
            initWorker();
        }
        prepareWorker.restart();
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.e("mira", "mira +++++ done");
                // Playback finished: in pausedState this notifies STATE_STOPPED and moves to
                // stoppedState, and PlayButtonView then reports onCompleted.
                controller.stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extro) {
                Logger.error("mira ++ what " + what + " extro " + extro + " url " + url + " v ");
                // Release clears the player's listeners, so the controller is reset here: the
                // next play prepares a new player from the url instead of starting an empty one.
                releasePlayer();
                controller.reset();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.e("mira", "mira +++++ onPrepared");
                // In preparingState, resume notifies STATE_STARTED, which reaches onState and
                // calls player.start.
                controller.resume();
            }
        });

    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // stop throws IllegalStateException in states such as idle, so both calls are guarded.
        // player is nulled so later callers build a new one.
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            // ignore
        }

        try {
            player.stop();
        } catch (IllegalStateException e) {
        }
        player.reset();
        player.release();
        player = null;
    }

    /**
     * If prepareAsync throws IllegalStateException, the player is rebuilt with the current url and
     * prepared again. A second failure releases the player.
     */
    private void startPreparing() {
        // The player may have been released by an error or reset before this posted task runs.
        if (player == null) return;
        try {
            Logger.info("mira +++ prepareAsync");
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releasePlayer();
            initPlayer();
            applyDataSource();
            try {
                player.prepareAsync();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
                releasePlayer();
            }
        }
    }

    public void setListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * After an error or reset, the new player has no data source yet. Its first prepareAsync then
     * throws, and startPreparing's fallback applies the url.
     */
    public void play() {
        if (player == null) {
            initPlayer();
        }
        MediaManager.getInstance().activate(controller);
    }

    /**
     * A new controller starts in preparingState, so a new url never inherits the old playing or
     * paused state; it replaces the old one in MediaManager.
     */
    private void resetController() {
        MediaManager.getInstance().unregister(controller);
        initController();
        MediaManager.getInstance().register(controller);
    }

    /**
     * Order matters: the controller is replaced first, then the old player is released, and only a
     * fresh player gets the data source. The worker woken here does not prepare until
     * STATE_PREPARE sets prepared.
     */
    public void setUrl(String link) {
        Logger.info("mira +++ setdata source url " + link);
        url = link;
        resetController();
        if (player != null) {
            releasePlayer();
        }
        initPlayer();
        applyDataSource();
        notifyWorker();
    }

    @Override
    public boolean onState(int state) {
        switch (state) {
            case PlaybackController.STATE_PREPARE:
                Logger.info("mira++++ state prepare");
                prepared = true;
                notifyWorker();
                break;
            case PlaybackController.STATE_STARTED:
                if (player == null) {
                    initPlayer();
                }
                player.start();
                break;
            case PlaybackController.STATE_PAUSE:
                if (player != null) {
                    player.pause();
                }
                break;
            case PlaybackController.STATE_RESET:
                prepared = false;
                releasePlayer();
                break;

        }
        // The listener's answer becomes the controller's decision to change state; with no
        // listener, every change proceeds.
        if (this.listener != null) {
            return this.listener.onState(state);
        } else {
            return true;
        }
    }

    /**
     * The worker is cancelled and dropped, and controller.reset then sends STATE_RESET, which
     * releases the player.
     */
    public void stop() {
        prepared = false;
        url = null;
        if (prepareWorker != null) {
            prepareWorker.cancel();
        }
        prepareWorker = null;
        Logger.info("mira +++ stop");
        controller.reset();
    }

    private void applyDataSource() {
        try {
            Uri uri = Uri.parse(url);
            Map<String, String> headers = new HashMap<String, String>();
            // "bytes=0-" asks the server for the whole resource from its first byte.
            headers.put("range", "bytes=0-");
            try {
                player.setDataSource(contextRef.get(), uri, headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void release() {
        listener = null;
        stop();
    }
}
