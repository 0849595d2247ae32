package com.pelralin.devicestracker.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renrotec.finder.R;

/**
 * Plays the finder tone in a loop on the music stream. init loads it, onDestroy releases the pool;
 * a later init loads it again.
 */
public class SoundPoolUtil {
    private static final SoundPoolUtil instance = new SoundPoolUtil();
    private SoundPool soundPool;
    private int soundId;
    private int streamId;

    private SoundPoolUtil() {
    }

    public static SoundPoolUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A repeated init keeps the existing pool and sound.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(context, R.raw.beep, 1);
        }
    }

    public void playSound() {
        if (soundPool != null) {
            // Loop -1 repeats until stopSound, which needs this stream id. If the sound hasn't
            // finished loading, play returns 0 and nothing sounds.
            streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
        }
    }

    public void stopSound() {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            // Nulled so that a later init builds a new pool and the play and stop guards skip a
            // released one.
            soundPool = null;
        }
    }
}
