/*
 * Decides whether dangerous permissions are granted by reading their app-ops mode rather than the
 * runtime grant. hasPermission maps each permission to an app-ops op name with getOpField. It asks
 * AppOpsManager for that op's mode under the app's uid and package, and fails on the first mode
 * other than MODE_ALLOWED. Permissions with no mapped op are skipped. An empty list, an SDK below
 * 23, a missing AppOpsManager or any thrown exception all end in true.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.tencent.qqpim.apps.mpermission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppOpsPermissionChecker implements IPermissionChecker {
    private static final String TAG = "AppOpsPermissionChecker";

    private static final int MODE_QUERY = 4;
    private static final int MODE_DEFAULT = 3;

    public AppOpsPermissionChecker() {
        Logger.i(TAG, "AppOpsPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context context, String... strArr) {
        return hasPermission(context, Arrays.asList(strArr));
    }

    @Override
    public boolean hasPermission(Context context, List<String> list) {
        // A null or empty list counts as granted.
        if (list == null || list.size() == 0) {
            return true;
        }

        // Below API 23 this returns true without querying app-ops.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        try {
            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            String pkg = context.getApplicationContext().getPackageName();
            // The uid must be this app's own, so that checkOpNoThrow reads the op for this
            // package.
            int uid = context.getApplicationInfo().uid;
            // With no app-ops service nothing can be checked, so the list is treated as granted.
            if (appOpsManager == null) {
                return true;
            }

            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String permission = iterator.next();
                String op = getOpField(permission);
                // getOpField returns an empty string for permissions it cannot map, and those are
                // not checked, so a list of only unmapped permissions yields true.
                if (StringUtils.isEmpty(op)) {
                    continue;
                }
                // checkOpNoThrow returns a mode instead of throwing; any mode other than
                // MODE_ALLOWED, such as MODE_IGNORED or MODE_ERRORED, counts as denied.
                int perm = appOpsManager.checkOpNoThrow(op, uid, context.getPackageName());
                Logger.e(TAG, "check op " + permission + " field : " + op + "  opsMode:" + perm);
                // Stops at the first op that isn't allowed; e.g. for [READ_SMS, CAMERA] with
                // read_sms ignored, CAMERA is never queried.
                if (perm != AppOpsManager.MODE_ALLOWED) {
                    Logger.e(TAG, "Result FALSE : check op " + permission + "  perm:" + perm);
                    return false;
                }
            }
        } catch (Exception e) {
            // An exception is only logged, and control reaches the final return true, so a failed
            // query reads as granted.
            Logger.e(TAG, e.getMessage());
        }
        return true;
    }

    /**
     * Maps a manifest permission to its app-ops op name and returns an empty string for anything
     * not listed; a null input also gives an empty string, because each comparison calls equals on
     * the constant.
     */
    private static String getOpField(String str) {
        if (Manifest.permission.READ_SMS.equals(str)) {
            return "android:read_sms";
        } else if (Manifest.permission.WRITE_CALL_LOG.equals(str)) {
            return "android:write_call_log";
        } else if (Manifest.permission.READ_CALL_LOG.equals(str)) {
            return "android:read_call_log";
        } else if (Manifest.permission.READ_CONTACTS.equals(str)) {
            return "android:read_contacts";
        } else if (Manifest.permission.WRITE_CONTACTS.equals(str)) {
            return "android:write_contacts";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)) {
            return "android:write_external_storage";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(str)) {
            return "android:read_external_storage";
        } else if (Manifest.permission.CAMERA.equals(str)) {
            return "android:camera";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(str)) {
            return "android:coarse_location";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(str)) {
            return "android:fine_location";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(str)) {
            return "android:read_phone_state";
        } else if (Manifest.permission.READ_CALENDAR.equals(str)) {
            return "android:read_calendar";
        } else if (Manifest.permission.WRITE_CALENDAR.equals(str)) {
            return "android:write_calendar";
        } else if (Manifest.permission.GET_ACCOUNTS.equals(str)) {
            return "android:get_accounts";
        } else if (Manifest.permission.RECORD_AUDIO.equals(str)) {
            return "android:record_audio";
        } else if (Manifest.permission.CALL_PHONE.equals(str)) {
            return "android:call_phone";
        } else if (Manifest.permission.PROCESS_OUTGOING_CALLS.equals(str)) {
            return "android:process_outgoing_calls";
        } else if (Manifest.permission.RECEIVE_MMS.equals(str)) {
            return "android:receive_mms";
        } else if (Manifest.permission.RECEIVE_WAP_PUSH.equals(str)) {
            return "android:receive_wap_push";
        }
        return "";
    }
}
