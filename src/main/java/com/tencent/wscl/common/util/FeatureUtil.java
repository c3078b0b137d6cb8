package com.tencent.wscl.common.util;

import android.os.Environment;

/**
 * What this phone can take part in.
 */
public class FeatureUtil {

    /**
     * Photos, music, videos and apps travel as files on the shared storage, so they can be sent
     * and received only while it is mounted.
     */
    public static boolean isMediaSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
