package util;

import android.os.Build;

/**
 * What the device's system bars support.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A translucent status bar that content can be drawn under exists from Android 4.4 on. */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
