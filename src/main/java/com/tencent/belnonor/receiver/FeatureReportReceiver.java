/*
 * Turns broadcast extras into one of two usage reports. When the uploadOaidKey flag is true, the
 * imei and oaid extras are sent together with build number, manufacturer, model and SDK level as a
 * UserAction event. Otherwise a feature ID, a once-a-day flag and optional string params go to
 * SoftUseUploadController. A null intent or a bundle with no extras produces nothing. Each path
 * catches any exception and only logs it.
 */
package com.tencent.belnonor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfoFacade;

import app.report2.SoftUseUploadController;

public class FeatureReportReceiver extends BroadcastReceiver {

    /**
     * These key strings form the contract with whoever sends the broadcast, so senders must use
     * exactly the same values.
     */
    public static String uploadOaidKey = "upload_oaid_by_beacon";
    public static String imeiKey = "imei";
    public static String oaidKey = "oaid";

    public static String featureIdKey = "featrueId";
    public static String onceADayKey = "onceADay";
    public static String stringParamsKey = "stringParams";
    private static final String TAG = FeatureReportReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfoByObject(this, "onReceive " + intent);
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The OAID flag takes precedence: a bundle carrying both the flag and a feature ID reports
        // only the OAID event.
        if (bundle.getBoolean(uploadOaidKey, false)) {
            uploadOaidByBeacon(bundle);
            return;
        }
        reportFeature(bundle);
    }

    private void reportFeature(Bundle bundle) {
        try {
            // getInt returns 0 for a missing key, which the check below rejects along with
            // negative IDs.
            int featureId = bundle.getInt(featureIdKey);
            boolean onceADay = bundle.getBoolean(onceADayKey);
            String[] stringParams = bundle.getStringArray(stringParamsKey);
            if (featureId <= 0) {
                return;
            }
            FileLog.logInfoByObject(this, "featureId=" + featureId + " onceADay=" + onceADay + " strings=" + Arrays.toString(stringParams));

            // An empty array counts as absent: feature 5 with [] and onceADay false ends up as
            // reportCount(5, false).
            if (stringParams != null && stringParams.length > 0) {
                SoftUseUploadController.reportStringParams(featureId, onceADay, stringParams);
            } else {
                SoftUseUploadController.reportCount(featureId, onceADay);
            }
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
    }


    private void uploadOaidByBeacon(Bundle bundle) {
        try {
            // Missing values become empty strings, so the event always carries both fields.
            String imei = bundle.getString(imeiKey, "");
            String oaid = bundle.getString(oaidKey, "");
            FileLog.logInfoByObject(this, "imei =" + imei + " oaid = " + oaid);
            Map<String, String> params = new HashMap<>();
            params.put("imei", StringUtil.nullToEmpty(imei));
            params.put("oaid", StringUtil.nullToEmpty(oaid));
            // The parameter keys are what the receiving side sees; changing any spelling changes
            // the reported field name.
            params.put("builNo", Integer.toString(DeviceInfoFacade.getBuildNo()));
            params.put("manufacturer", StringUtil.nullToEmpty(PlatformInfo.getManufacturer()));//手机厂商
            params.put("machine_model", StringUtil.nullToEmpty(PlatformInfo.getModel()));//手机型号
            params.put("api", Integer.toString(PlatformInfo.getSdkVersion()));

            FileLog.logInfo(TAG, "uploadOaidByBeacon  : " + params.toString());
            // Sent under a fixed event name with the map built above; any failure here lands in
            // the catch and is only logged.
            UserAction.onUserAction("BelnoNor_OAID_UPLOAD", true, -1L, -1L, params, true);
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
    }
}
