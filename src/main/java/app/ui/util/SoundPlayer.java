/*
 * Plays three short sounds through one SoundPool held in static fields and created by a lazily
 * built singleton. getInstance must run once with a Context before the static play methods can
 * work; until then they return at their null check. Each play also stays silent unless the
 * SYNC_SOUND_SWITCH preference is true, and it defaults to false. The clock clip loops and is
 * paused and resumed through one stored stream id, while the other two clips play once. release
 * frees the pool and resets the singleton, so the next getInstance loads the sounds again.
 */
package app.ui.util;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.tencent.belnonor.R;
import prefs.SharedPrefsSettings;

public class SoundPlayer
{
    private static volatile SoundPlayer instance = null;
    private static volatile SoundPool soundPool = null;
    /**
     * Maps each raw resource id to the sample id that SoundPool.load returned for it.
     */
    private static volatile SparseIntArray soundIds = null;
    /**
     * Stream of the looping clock sound; 0 means none has started yet, so playClock starts a new
     * one.
     */
    private static int streamId = 0;
    
    private SoundPlayer(Context context)
    {
        soundPool = new SoundPool(
                3,// 最多同时播放的流数
                3,// 流媒体类型,3 (STREAM_MUSIC)
                0);// 采样率转换器的质量（目前无效，直接设0就好了）
        soundIds = new SparseIntArray(3);// 初始容量3
        try
        {
            soundIds.put(R.raw.clock, soundPool.load(context, R.raw.clock, 1));
            soundIds.put(R.raw.sync, soundPool.load(context, R.raw.sync, 1));
            soundIds.put(R.raw.xiu, soundPool.load(context, R.raw.xiu, 1));
        }
        catch (Exception e)
        {
            // On a load failure both fields are cleared, which turns every play method into a
            // no-op.
            soundIds = null;
            soundPool = null;
        }
        
    }
    
    public static SoundPlayer getInstance(Context context)
    {
        // Double-checked locking; the volatile field lets other threads see the finished instance.
        if (instance == null)
        {
            synchronized (SoundPlayer.class)
            {
                if (instance == null)
                {
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }
    
    public static void playClock()
    {
        if (soundPool == null || soundIds == null)
        {
            return;
        }
        
        boolean isCanSoundOn = SharedPrefsSettings.getInstance().getBoolean(
                "SYNC_SOUND_SWITCH", false);
        if (!isCanSoundOn)
        {
            return;
        }
        
        if (streamId != 0)
        {
            soundPool.resume(streamId);
        }
        else
        {
            // Loop value -1 repeats until the stream is paused or the pool released; the returned
            // id is kept for resume and pause.
            streamId = soundPool.play(soundIds.get(R.raw.clock), 1, 1, 0, -1, 1);
        }
    }
    
    public static void pause()
    {
        if (soundPool == null || soundIds == null)
        {
            return;
        }
        
        soundPool.pause(streamId);
    }
    
    public static void playSync()
    {
        if (soundPool == null || soundIds == null)
        {
            return;
        }
        
        boolean isCanSoundOn = SharedPrefsSettings.getInstance().getBoolean(
                "SYNC_SOUND_SWITCH", false);
        if (!isCanSoundOn)
        {
            return;
        }
        
        soundPool.play(soundIds.get(R.raw.sync), 1, 1, 0, 0, 1);
    }
    
    public static void playXiu()
    {
        if (soundPool == null || soundIds == null)
        {
            return;
        }
        
        boolean isCanSoundOn = SharedPrefsSettings.getInstance().getBoolean(
                "SYNC_SOUND_SWITCH", false);
        if (!isCanSoundOn)
        {
            return;
        }
        
        soundPool.play(soundIds.get(R.raw.xiu), 1, 1, 0, 0, 1);
    }
    
    public static void release()
    {
        // Returns early once the pool is gone, so repeated calls do nothing.
        if (soundPool == null || soundIds == null)
        {
            return;
        }
        
        try
        {
            soundPool.release();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        soundPool = null;
        soundIds.clear();
        
        instance = null;
        // Reset so the next playClock starts a fresh stream in a new pool.
        streamId = 0;
    }
    
}
