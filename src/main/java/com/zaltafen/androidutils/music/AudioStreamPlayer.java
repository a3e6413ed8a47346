package com.zaltafen.androidutils.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.zaltafen.androidutils.bus.BusProvider;

/**
 * Streams one audio URL at a time and posts its state on the bus. Call from the main thread.
 */
public class AudioStreamPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = AudioStreamPlayer.class.getSimpleName();
    private static AudioStreamPlayer sInstance;

    private MediaPlayer mPlayer;

    public static AudioStreamPlayer singleton() {
        if (sInstance == null)
            sInstance = new AudioStreamPlayer();
        return sInstance;
    }

    /**
     * Replaces any stream already playing (without a stop event) and starts buffering the URL.
     */
    public void play(String url) {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Can't play " + url, e);
            // Reported later, as MediaPlayer reports its errors, so the caller's buffering state
            // comes first
            final MediaPlayer failed = mPlayer;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    /**
     * Stops the current stream. The stop event is posted only when there was one.
     */
    public void stop() {
        if (release())
            BusProvider.getInstance().post(new AudioStreamPlayerEvent(false));
    }

    private boolean release() {
        if (mPlayer == null)
            return false;
        MediaPlayer player = mPlayer;
        mPlayer = null;
        player.release();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mPlayer)
            return;
        mp.start();
        BusProvider.getInstance().post(new AudioStreamPlayerEvent(true));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mPlayer)
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
        if (mp == mPlayer)
            stop();
        return true;
    }
}
