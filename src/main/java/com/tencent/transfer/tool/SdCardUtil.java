package com.tencent.transfer.tool;

import android.content.Context;
import android.os.Environment;

/**
 * Whether the phone's shared storage, where received photos, videos and music go, can be used.
 */
public class SdCardUtil {

    public static boolean isEnabled(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
