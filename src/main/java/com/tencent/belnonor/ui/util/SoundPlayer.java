/*
 * Process-wide player for three short sounds, held in one SoundPool that the constructor fills
 * when getInstance is first called. The static play methods do nothing until then, and also while
 * the "SYNC_SOUND_SWITCH" preference is false, which is its default. The clock sound loops, and
 * its stream id is kept so it can be paused and resumed. release frees the pool and clears the
 * instance so a later getInstance builds a new one.
 */
package com.tencent.belnonor.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.tencent.belnonor.R;
import com.tencent.securedownload.sdk.util.PreferenceStore;

/**
 * 用来播放音乐的类
 *
 */
public class SoundPlayer {
    private static volatile SoundPool soundPool = null;
    private static volatile SoundPlayer instance = null;
    private static volatile SparseIntArray soundIds = null;
    private static int playingStreamId = 0;

    private SoundPlayer( Context context ){
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray(3);
        try {
            soundIds.put(R.raw.clock, soundPool.load(context, R.raw.clock, 1));
            soundIds.put(R.raw.sync, soundPool.load(context, R.raw.sync, 1));
            soundIds.put(R.raw.xiu, soundPool.load(context, R.raw.xiu, 1));
        } catch (Exception e) {
            // On any load failure both fields are nulled, which turns every play, pause and
            // release call into a no-op.
            soundIds = null;
            soundPool = null;
        }
    }

    /**
     * 获取 instance
     */
    public static SoundPlayer getInstance( Context context ){
        if ( instance == null ){
            // Double-checked locking over a volatile field, so only one instance is built.
            synchronized (SoundPlayer.class) {
                if ( instance == null ) {
                    instance = new SoundPlayer(context);
                }
            }
        }

        return instance;
    }

    /**
     * 播放时钟运动的声音
     */
    public static void playClock(){
        if (soundPool != null && soundIds != null && PreferenceStore.getInstance().getBoolean("SYNC_SOUND_SWITCH", false)) {
            // Loop count -1 repeats the clock without end; once a stream exists, later calls
            // resume it instead of starting another.
            if(playingStreamId != 0)
                soundPool.resume(playingStreamId);
            else
                playingStreamId = soundPool.play(soundIds.get(R.raw.clock), 1.0f, 1.0f, 0, -1, 1.0f);
        }
    }

    /**
     * 暂停播放时钟运动的声音
     */
    public static void pauseClock(){
        if (soundPool != null && soundIds != null) {
            soundPool.pause(playingStreamId);
        }
    }

    /**
     * 播放同步的声音
     */
    public static void playSync(){
        if (soundPool != null && soundIds != null && PreferenceStore.getInstance().getBoolean("SYNC_SOUND_SWITCH", false)) {
            soundPool.play(soundIds.get(R.raw.sync), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * 播放xiu的声音
     */
    public static void playXiu(){
        if (soundPool != null && soundIds != null && PreferenceStore.getInstance().getBoolean("SYNC_SOUND_SWITCH", false)) {
            soundPool.play(soundIds.get(R.raw.xiu), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * release 接口
     */
    public static void release(){
        // Also resets playingStreamId, so the next playClock starts a new stream on the new pool.
        if (soundPool != null && soundIds != null) {
            soundPool.release();
            soundPool = null;
            soundIds.clear();
            instance = null;
            playingStreamId = 0;
        }
    }
}
