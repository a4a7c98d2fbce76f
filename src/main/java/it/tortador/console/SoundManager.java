package it.tortador.console;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the short console sounds through SoundPool. load returns the id that play takes.
 */
public class SoundManager {
    private static final int MAX_STREAMS = 4;

    private final Context _context;
    private final SoundPool _soundPool;

    public SoundManager(Context context) {
        _context = context;
        _soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    public int load(int rawResId) {
        return _soundPool.load(_context, rawResId, 1);
    }

    public void play(int soundId) {
        _soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
