/*
 * Location-related helpers. They report whether any location provider is switched on, match the
 * device by a Build.DEVICE prefix, and open a guide activity. After opening the guide, a usage
 * event is recorded once when a saved preference flag is set, and the flag is then cleared.
 */
package com.tencent.transfer.ui.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.OpenLocalServiceGuideDiolagActivity;
import com.tencent.wscl.common.util.LogUtil;

public class LocalServiceUtilForMate8 {

    public static final String TAG = "LocalServiceUtilForMate8";

    /**
     * True when either the GPS or the network provider is enabled; with both off it returns false.
     */
    public static boolean isOpenMyLocalService(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        final boolean isGPSOn = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isNetworkOn = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSOn || isNetworkOn ? true : false;
    }

    public static boolean isMate8() {

        // MODEL, RELEASE, DEVICE and PRODUCT are logged only for diagnosis; the decision below
        // uses DEVICE alone.
        LogUtil.e(TAG, ">>>" + Build.MODEL + " " + Build.VERSION.RELEASE);
        LogUtil.e(TAG, ">>>" + Build.DEVICE + " " + Build.PRODUCT);
        // Prefix match on Build.DEVICE, so any device string starting with this prefix counts.
        if (Build.DEVICE.startsWith("HWNXT")) { // Mate8
            return true;
        }

        return false;

    }

    public static void handleMate8(Context context) {
        try {
            // No FLAG_ACTIVITY_NEW_TASK is added, so a non-Activity context makes startActivity
            // throw. That is caught and logged, and the preference step below still runs.
            Intent intent = new Intent(context, OpenLocalServiceGuideDiolagActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.i(TAG, "failed");
            e.printStackTrace();
        }
        // When the flag is true, event 90155 is recorded and the flag is reset. The event is
        // therefore added once per time the flag has been set to true.
        if (SharePrefUtil.getBoolean("HAD_OPEN_PERMMISSION_TURORIAL", false)) {
            SoftUseInfoUploadLogic.add(90155);
            SharePrefUtil.setBoolean("HAD_OPEN_PERMMISSION_TURORIAL", false);
        }
    }
}
