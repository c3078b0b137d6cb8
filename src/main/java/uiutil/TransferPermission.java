package uiutil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The permission the new phone needs to open its hotspot: from Android 8.0 a local-only hotspot
 * is given only to an app with the fine location permission.
 */
public class TransferPermission {

    private static final int REQUEST_CODE = 0x7f21;

    /** Whether this Android asks for the permission at all. */
    public static boolean isCheckRequired() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user for the permission; the activity hears the answer. */
    public static void request(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }
}
