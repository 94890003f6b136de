/*
 * Plays the message-notification sound or vibrates, using one shared MediaPlayer held by a lazily
 * created singleton. playSound returns at once in silent ringer mode. Otherwise it resets the
 * player, loads the raw notify sound on the ring stream, prepares it asynchronously and starts it
 * once prepared, then calls the optional callback on completion. playOrVibrate chooses vibration
 * when the ring-stream volume is zero.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

import unnamed.Logger2;

public class SoundPlayer
{

    public interface CompletionCallback
    {
        void onComplete();
    }

    // 线程安全的 单例类的写法
    private static final class InstanceHolder
    {
        /**
         * The holder class is only initialized on the first getInstance call, and JVM class
         * initialization runs once, so one instance is created.
         */
        static SoundPlayer instance = new SoundPlayer();
    }

    public static final SoundPlayer getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * A single player is reused for every sound, which is why each play begins with reset().
     */
    final MediaPlayer player = new MediaPlayer();

    private SoundPlayer()
    {

    }

    public void playSound( Context context, final CompletionCallback callback )
    {

        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only RINGER_MODE_SILENT skips playback; vibrate and normal modes both go on to play.
        switch( audio.getRingerMode() ) {
            case AudioManager.RINGER_MODE_SILENT:
                Logger2.errorWithTag("yyy", "已经调成静音");
                return;
        }

        try {
            // reset() returns the reused player to the idle state, because setDataSource cannot be
            // called while a previous sound is still loaded.
            SoundPlayer.this.player.reset();
            // 获取Raw文件夹下面对应音频的AssetFileDescriptor
            AssetFileDescriptor afd = context.getResources().openRawResourceFd( R.raw.tt_message_notify );
            SoundPlayer.this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
            SoundPlayer.this.player.setAudioStreamType(AudioManager.STREAM_RING);
            // setDataSource has already been given the descriptor, offset and length, so the asset
            // descriptor is closed here.
            afd.close();
            player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mediaPlayer )
                {
                    // The callback is optional; a null callback only means no one is notified.
                    if (callback != null ) {
                        callback.onComplete();
                    }
                }
            } );

            player.prepareAsync();

            player.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared( MediaPlayer mediaPlayer )
                {
                    mediaPlayer.start();
                }
            } );

        } catch (IOException e) {
            // Load failures are only printed, and the callback is not called.
            e.printStackTrace();
        }

    }

    public static void vibrate2( Context context, long millies ) {
        Vibrator myVibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
        myVibrator.vibrate( millies );
    }

    public void playOrVibrate( Context context, long millies, final CompletionCallback callback ) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int current = audio.getStreamVolume( AudioManager.STREAM_RING );
        // A ring volume of zero means vibrate for millies milliseconds; this branch never calls
        // the callback.
        if ( current == 0 ) {
            vibrate2( context, millies );
        } else {
            playSound( context, callback );
        }
    }
}
