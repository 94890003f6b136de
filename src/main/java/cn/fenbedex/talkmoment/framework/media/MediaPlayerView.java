/*
 * Plays one resolved media link in a MediaPlayer and draws its video on a TextureView placed
 * inside a container frame. setDataSource stores the link as a lookup key and registers a fresh
 * PlaybackController with MediaManager. onFind later supplies the playable and cover links for
 * that key and posts to callbackHandler. The controller's state callbacks drive the player:
 * prepare sets the data source and inserts the TextureView, the surface callback then attaches the
 * surface and calls prepareAsync, and the player's own callbacks report back to the controller.
 * While playback is started, a timer reports the position each second to the PlaybackListener
 * list, and audio focus is requested or dropped along with playback.
 */
package cn.fenbedex.talkmoment.framework.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cn.fenbedex.corelib.core.Logger;
import unnamed.EventTracker;
import unnamed.UserManager;

public class MediaPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, LinkCallback {
    /**
     * Controller registered with MediaManager for the current dataSource; setDataSource
     * unregisters it and replaces it with a new one.
     */
    PlaybackController mediaHandler;
    TextureView textureView;
    FrameLayout container;
    String title;
    MediaPlayer mediaPlayer;
    /**
     * Playable link filled in by onFind; setDataSource clears it, and the prepare state only loads
     * a source once it is non-null.
     */
    String url;
    String fallbackUrl;
    Surface surface;
    private ArrayList<PlaybackListener> progressListeners = new ArrayList<>();
    private ArrayList<LinkCallback> findListeners;
    /**
     * Set true when the prepare state arrives, and set back to false by prepareSource,
     * setDataSource, release and reset.
     */
    private boolean prepared;
    public float videoWidth;
    public float videoHeight;
    /**
     * The view size is copied from the container's measured size only while MediaManager is not
     * active.
     */
    public float viewWidth;
    public float viewHeight;
    /**
     * Passed to the play-start tracking call each time playback starts.
     */
    public long resumePosition;
    /**
     * Decides at start whether to take audio focus at full volume or to play muted at volume 0.
     */
    public boolean audioEnabled;
    /**
     * Lookup key for this view; onFind ignores results for any other link.
     */
    public String dataSource;
    private CallbackHandler callbackHandler;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;


    /**
     * Delegates to the player, so it may only be called while a player exists; releasePlayer sets
     * the field to null.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Creates a player on the music stream and forwards its events to the current controller:
     * completion calls stop, prepared calls resume, seek complete calls load, and an error
     * releases the player and then calls stop.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaHandler.stop();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.error("alex ++ what " + what + " extro " + extra + " url " + dataSource + "  v " + url);
                // The player is released and nulled here. Release clears its listeners, so
                // mediaHandler.stop() is called directly after an error.
                releasePlayer();
                mediaHandler.stop();
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaHandler.resume();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                videoHeight = mediaPlayer.getVideoHeight();
                videoWidth = mediaPlayer.getVideoWidth();

                // While MediaManager is active, the previously stored view size is kept rather
                // than re-read from the container.
                if (!MediaManager.getInstance().isActive()) {
                    viewHeight = container.getMeasuredHeight();
                    viewWidth = container.getMeasuredWidth();
                }
                updateTransform();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mediaHandler.load();
            }
        });
    }

    /**
     * Stops the player only if it is playing, then resets and releases it. An
     * IllegalStateException from any step is swallowed and leaves the field as it was.
     */
    private void releasePlayer() {
        if (mediaPlayer == null)
            return;

        try {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (IllegalStateException e) {
        }
    }

    /**
     * A null link is ignored. The resolved links are cleared so that onFind fills them in again
     * for the new key.
     */
    public void setDataSource(String url) {
        if (url == null)
            return;

        this.dataSource = url;
        this.url = null;
        this.fallbackUrl = null;

        // Unregistering before creating the new controller keeps MediaManager from holding a
        // controller for the old link.
        if (mediaHandler != null)
            MediaManager.getInstance().unregister(mediaHandler);

        if (mediaPlayer == null)
            initPlayer();

        // Removes the TextureView, so prepareSource has to add it back before any video can show.
        container.removeAllViews();

        this.notifySeekComplete();
        this.prepared = false;
        mediaHandler = createMediaHandler();
        MediaManager.getInstance().register(mediaHandler);
    }

    public PlaybackController getMediaHandler() {
        return mediaHandler;
    }

    /**
     * State codes handled here: 0 marks prepared and loads the source if url is known, 1 starts, 3
     * pauses, 5 gives up audio focus, and 4 tears everything down. Every code, handled or not, is
     * first passed to the listeners, and the method always returns true.
     */
    private PlaybackController createMediaHandler() {
        PlaybackController mediaHandler = new PlaybackController();
        mediaHandler.setListener(new PlayerStateListener() {
            @Override
            public void release() {
                // Full teardown: the same steps as the reset state, but without the stop tracking
                // call.
                releasePlayer();
                abandonAudio();
                stopProgressTimer();
                container.removeAllViews();
                prepared = false;
            }

            @Override
            public boolean onState(int state) {
                MediaManager.log(dataSource + " state:" + state + "   " + this);
                notifyState(state);
                switch (state) {
                    case PlaybackController.STATE_PREPARE:
                        prepared = true;
                        // When no link has been resolved yet, preparation is skipped here;
                        // prepareSource only runs on a later prepare state once url is set.
                        if (url != null)
                            prepareSource();
                        break;
                    case PlaybackController.STATE_STARTED:
                        // The player may have been released by an error or a reset, so a fresh one
                        // is created before any query.
                        if (mediaPlayer == null)
                            initPlayer();

                        EventTracker.getInstance().onPlayStart(MediaPlayerView.this, UserManager.getInstance().getUserId(), resumePosition);

                        notifyDuration(mediaPlayer.getDuration());
                        notifyStarted(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                        // The field holds only the latest Timer; stopping it first keeps a
                        // repeated start from leaving an earlier timer running uncancelled.
                        stopProgressTimer();
                        startProgressTimer();
                        mediaPlayer.start();
                        if (audioEnabled)
                            enableAudio();
                        else
                            mediaPlayer.setVolume(0, 0);
                        break;
                    case PlaybackController.STATE_PAUSE:
                        if (mediaPlayer != null)
                            mediaPlayer.pause();
                        break;
                    case PlaybackController.STATE_STOPPED:
                        abandonAudio();
                        break;
                    case PlaybackController.STATE_RESET:
                        stopProgressTimer();
                        releasePlayer();
                        abandonAudio();
                        container.removeAllViews();
                        prepared = false;

                        EventTracker.getInstance().onPlayStop(MediaPlayerView.this);
                        break;
                }
                return true;
            }
        });
        return mediaHandler;
    }

    /**
     * Latest progress timer; a Timer cannot be restarted once cancelled, so every start creates a
     * new one.
     */
    Timer progressTimer;

    /**
     * The task runs immediately and then every 1000 ms on the Timer's background thread, so each
     * listener's onProgress is called off the UI thread with the duration and position in
     * milliseconds.
     */
    public void startProgressTimer() {
        progressTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null)
                    return;
                try {
                    notifyProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                } catch (Exception e) {
                    progressTimer.cancel();
                }
            }
        };
        progressTimer.schedule(task, 0, 1000);
    }

    public void stopProgressTimer() {
        if (progressTimer != null)
            progressTimer.cancel();
    }


    /**
     * Loads url into the player with a "range: bytes=0-" header asking for the whole resource from
     * its start. If that call throws, it retries without headers, and a second failure is
     * swallowed. Preparing itself happens later, when the surface becomes available.
     */
    private void prepareSource() {
        MediaManager.log("real ready for prepare " + dataSource);
        prepared = false;
        if (mediaPlayer == null)
            initPlayer();

        try {
            Uri uri = Uri.parse(this.url);
            Map<String, String> head = new HashMap<>();
            head.put("range", "bytes=0-");
            try {
                mediaPlayer.setDataSource(getContext(), uri, head);
            } catch (Exception e) {
                try {
                    mediaPlayer.setDataSource(getContext(), uri);
                } catch (Exception e1) {
                }
            }
        } catch (IllegalStateException e) {
        }

        // A View can have only one parent, so the TextureView is detached from any other parent
        // before being added to the container.
        if (container.indexOfChild(textureView) == -1) {
            if (textureView.getParent() != null)
                ((ViewGroup) textureView.getParent()).removeView(textureView);
            container.addView(textureView);
        }
    }

    /**
     * Wraps the new texture in a Surface and releases any earlier Surface. With no player, it only
     * creates one; otherwise it attaches the surface and starts async preparation. An
     * IllegalStateException, such as when no data source is set, is ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (this.surface != null)
            this.surface.release();
        this.surface = new Surface(surface);
        if (this.mediaPlayer == null) {
            initPlayer();
        } else {
            mediaPlayer.setSurface(this.surface);
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException ignore) {
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.debug("qrs +++ SurfaceTextureSizeChanged " + width + ", " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture, so while
        // MediaManager is active the player and texture are kept as they are.
        if (MediaManager.getInstance().isActive())
            return false;

        if (this.surface != null)
            this.surface.release();
        this.surface = null;
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (IllegalStateException ignore) {

        }

        // Returning true lets TextureView release the SurfaceTexture after the player and Surface
        // have been discarded.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Fills fallbackUrl and url only while they are still null, so the first result after
     * setDataSource wins and later results for the same link do not replace it. Every matching
     * result is still posted to callbackHandler and forwarded to findListeners.
     */
    @Override
    public void onFind(String url, MediaInfo data) {
        if (dataSource == null || !dataSource.equals(url))
            return;

        if (fallbackUrl == null)
            this.fallbackUrl = data.coverUrl;
        if (this.url == null)
            this.url = data.sourceUrl;
        MediaManager.log("alex media +++ onfind " + dataSource + " data : " + data.toString());

        callbackHandler.sendMessage(Message.obtain());
        if (findListeners != null)
            for (LinkCallback callback : findListeners)
                callback.onFind(url, data);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fits the video inside this view while keeping its aspect ratio and centering it. Example
     * with a 1000x500 view and a 250x250 video: preScale shrinks the stretched content to 250x250,
     * preTranslate moves it to (375,125), and postScale by min(4,2)=2 about (500,250) gives
     * 500x500 spanning x 250..750 and y 0..500.
     */
    private void updateTransform() {
        float scaleX = getWidth() / videoWidth;
        float scaleY = getHeight() / videoHeight;
        Matrix matrix = new Matrix();

        // center
        matrix.preTranslate(((getWidth() - videoWidth) / 2.0f), ((getHeight() - videoHeight) / 2.0f));
        // scale to origin
        matrix.preScale((videoWidth / getWidth()), (videoHeight / getHeight()));
        // scale to window
        if (scaleX >= scaleY)
            matrix.postScale(scaleY, scaleY, getWidth() / 2, getHeight() / 2);
        else
            matrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

        textureView.setTransform(matrix);
        postInvalidate();
    }

    /**
     * Called from the progress timer thread, with values in milliseconds.
     */
    private void notifyProgress(int total, int progress) {
        for (PlaybackListener listener : progressListeners)
            listener.onProgress(total, progress);
    }

    private void notifyStarted(int total, int progress) {
        for (PlaybackListener listener : progressListeners)
            listener.onStarted(total, progress);
    }

    public void notifyDuration(int total) {
        for (PlaybackListener listener : progressListeners)
            listener.onDuration(total);
    }

    public void notifySeekComplete() {
        for (PlaybackListener listener : progressListeners)
            listener.onSeekComplete2();
    }

    private void notifyState(int state) {
        for (PlaybackListener listener : progressListeners)
            listener.onState(state);
    }

    /**
     * Asks for transient audio focus on the music stream, then sets the player to full volume if a
     * player exists.
     */
    public void enableAudio() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (mediaPlayer != null)
            mediaPlayer.setVolume(1, 1);
    }

    private void abandonAudio() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    protected MediaPlayerView() {
        super(null);
    }

    /**
     * Receives playback updates from this view. Lengths and positions are MediaPlayer
     * milliseconds, and onState gets every controller state code before it is handled.
     */
    public interface PlaybackListener {
        void onProgress(int length, int current);

        void onDuration(int length);

        void onState(int state);

        void onStarted(int length, int current);

        void onSeekComplete2();
    }
}
