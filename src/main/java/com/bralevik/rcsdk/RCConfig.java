package com.bralevik.rcsdk;

import android.os.Build;

public class RCConfig {

    public static boolean disableSecurity = false;

    static {
        // Read once, when the class loads. It is true only on API 24+ when test mode is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && RCSdk.getTest()) {
            disableSecurity = true;
        }
    }
}
