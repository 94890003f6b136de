package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Stand-in for the video player library's playback engine (the library is not served by any
 * registry). Plays one source at a time with android.media.MediaPlayer, prepared as soon as the
 * source is set, and reports to the current player (SessionHelper.getCurrentPlayer()). The app
 * installs its own subclass through BaseVideoPlayer.setMediaInterface.
 */
public class MediaInterface implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    protected MediaPlayer mediaPlayer;
    private boolean prepared;

    public void prepare(String url) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be opened ends like a playback error.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        if (prepared) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long time) {
        if (prepared) mediaPlayer.seekTo((int) time);
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        mp.start();
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (player != null) player.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (mp != mediaPlayer || player == null) return;
        player.currentState = BaseVideoPlayer.STATE_ENDED;
        player.onPlaybackEnd();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) return true;
        release();
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (player != null) player.onPlaybackError();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        BaseVideoPlayer player = SessionHelper.getCurrentPlayer();
        if (mp == mediaPlayer && player != null) player.progressBar.setSecondaryProgress(percent);
    }
}
