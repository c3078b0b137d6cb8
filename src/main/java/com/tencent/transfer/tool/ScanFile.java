/*
 * Connects a native file scan to Java. The native library is loaded when the class initializes,
 * and native code then reports batches of found paths and checks for cancellation through the two
 * private callbacks. Both callbacks go to the ScanObserver given at construction, and found paths
 * reach it inside a Message tagged with the constructor's id.
 */
package com.tencent.transfer.tool;

import android.os.Message;

import app.AppContext;

import com.tencent.wscl.wslib.platform.LibraryLoader;

public class ScanFile
{
    private final ScanObserver mObsv;
    private final int msgId;

    static
    {
        // This runs once at class initialization, so the native methods below are bound before any
        // instance can call them.
        LibraryLoader.loadLibrary("du", AppContext.context);
    }

    public static abstract interface ScanObserver
    {
        public abstract void onFilesFound(Message paramMessage);

        public abstract boolean isCancelled();
    }

    public static final boolean IS_SHOW_JNI_lOG = false;

    public static final int PHOTO_NUM = 6;
    public static final int VIDEO_NUM = 7;
    public static final int MUSIC_NUM = 8;

    public static final int GET_PHOTO_NUM = 10;
    public static final int GET_VIDEO_NUM = 11;
    public static final int GET_MUSIC_NUM = 12;

    public static final long FLAG_NONE = 0L;

    public static final long FLAG_CHECK_HIDE_DIR = 2L;

    public ScanFile(ScanObserver obsv, int msg) {
        this.msgId = msg;
        this.mObsv = obsv;
    }

    public void nativeScanPaths(long paramLong, String[] paramArrayOfString1, String[] paramArrayOfString2, String[] paramArrayOfString3) {
        // Runs the same native scan with the final boolean flag set to false.
        nativeScanPaths(paramLong, paramArrayOfString1, paramArrayOfString2, paramArrayOfString3, false);
    }

    public native void nativeScanPaths(long paramLong, String[] paramArrayOfString1, String[] paramArrayOfString2, String[] paramArrayOfString3, boolean paramBoolean);

    // Called from native code with the files found by the scan.
    private void onFoundFiles(String[] paramArrayOfString) {
        // With no observer the found paths are dropped; otherwise the array itself becomes obj and
        // the constructor's id becomes what.
        if (mObsv != null) {
            Message msg = Message.obtain();
            msg.what = this.msgId;
            msg.obj = paramArrayOfString;
            mObsv.onFilesFound(msg);
        }
    }

    // Called from native code to check whether the scan should stop.
    private boolean isCancel()
    {
        if (mObsv != null)
            return mObsv.isCancelled();
        return false;
    }

}
