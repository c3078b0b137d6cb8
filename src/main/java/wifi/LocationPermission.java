package wifi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Takes the user to the location settings, where location is turned on for hotspot creation
 * (Android 8.0 and later).
 */
public class LocationPermission {

    /** The location settings opened. */
    public static final int STATUS_OPENED = 0;

    /** The location settings exist but could not be opened. */
    public static final int STATUS_FAILED = 2;

    /** The phone has no location settings screen. */
    public static final int STATUS_NO_SETTINGS = 3;

    /**
     * Opens the location settings and says how that went (STATUS_*).
     */
    public static int getLocationStatus(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return STATUS_NO_SETTINGS;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return STATUS_FAILED;
        }
        return STATUS_OPENED;
    }
}
