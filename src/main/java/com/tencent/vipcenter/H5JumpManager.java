/*
 * Keeps one process-wide ActivityListener, set through setH5Jumper, and openH5 passes the given
 * activity to its onAttach; while no jumper is set, openH5 only logs an error and returns.
 */
package com.tencent.vipcenter;

import android.app.Activity;

import app.event.ActivityListener;

import com.tencent.wscl.wslib.platform.FileLog;

public class H5JumpManager {

    private static final String TAG = "";

    private static ActivityListener h5Jumper;

    /**
     * A later call replaces the earlier jumper, and passing null turns openH5 back into a logged
     * no-op.
     */
    public static void setH5Jumper(ActivityListener jumper) {
        h5Jumper = jumper;
    }

    /**
     * 交给已设置的跳转器打开H5页面
     *
     * @param activity 来源页
     */
    public static void openH5(Activity activity) {
        if (h5Jumper == null) {
            FileLog.logError(TAG, "h5Jump  IH5Jumper == null");
            return;
        }
        FileLog.logError(TAG, "h5Jump  url " + activity);
        h5Jumper.onAttach(activity);
    }
}
