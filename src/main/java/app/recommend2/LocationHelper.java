/*
 * Picks the most accurate cached location among the enabled providers, reading only last-known
 * fixes and never asking for a new one.
 */
package app.recommend2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {
    /**
     * Returns null for a null context, a missing LocationManager or provider list, a failure, or
     * when no enabled provider has a cached fix.
     */
    public static Location getBestLastLocation(Context context) {
        if (context == null) {
            return null;
        }
        Location bestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            List<String> providers = locationManager.getAllProviders();
            if (providers == null) {
                return null;
            }
            // Keeps the most accurate location found before any failure
            try {
                for (String provider : providers) {
                    if (locationManager.isProviderEnabled(provider)) {
                        Location lastLocation;
                        try {
                            lastLocation = locationManager.getLastKnownLocation(provider);
                        } catch (SecurityException e) {
                            lastLocation = null;
                        }
                        // A lower getAccuracy means a smaller error radius in meters, so a 12 m
                        // fix replaces a 40 m one. On a tie the earlier provider is kept.
                        if (lastLocation != null && (bestLocation == null || lastLocation.getAccuracy() < bestLocation.getAccuracy())) {
                            bestLocation = lastLocation;
                        }
                    }
                }
            } catch (Throwable th) {
            }
            return bestLocation;
        } catch (Throwable th) {
            return null;
        }
    }
}
