/*
 * Judges dangerous permissions by their app-ops mode rather than their runtime grant. Each
 * permission is mapped to an op name, its mode is queried for this app's uid and package, and the
 * first mode other than MODE_ALLOWED makes the whole list denied. An empty list, API levels below
 * 23, a missing service, unmapped permissions and exceptions all lead to true. Both hasPermission
 * forms end in the list version.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "ConstantConditions"})
public class AppOpsPermissionChecker implements IPermissionChecker {
    private static final String TAG = AppOpsPermissionChecker.class.getSimpleName();

    private static final int MODE_DEFAULT = 3;
    private static final int MODE_QUERY = 4;

    public AppOpsPermissionChecker() {
        FileLog.logInfo(TAG, "AppOpsPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        // Null or empty input counts as granted, as in the other checkers.
        if (permissionsIn == null || permissionsIn.size() == 0) {
            return true;
        }
        // Below API 23 the list is reported granted without querying app ops.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        try {
            AppOpsManager mAppOps = (AppOpsManager) contextIn.getSystemService(Context.APP_OPS_SERVICE);
            String pkg = contextIn.getApplicationContext().getPackageName();
            // The uid and package are passed to checkOpNoThrow, which returns a mode instead of
            // throwing a SecurityException on a mismatch.
            int uid = contextIn.getApplicationInfo().uid;
            // Without the app-ops service nothing can be checked, so the list is treated as
            // granted.
            if (mAppOps == null) {
                return true;
            }
            for (String permission : permissionsIn) {
                String opField = getOpField(permission);
                // Permissions getOpField does not map are skipped. For [READ_SMS, SEND_SMS] only
                // the read_sms op decides, and a list of only unmapped permissions returns true.
                if (StringUtil.isBlank(opField)) {
                    continue;
                }
                int opsMode = mAppOps.checkOpNoThrow(opField, uid, contextIn.getPackageName());

                FileLog.logError(TAG, "check op " + permission + " field : " + opField + "  opsMode:" + opsMode);

                // Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_ERRORED, fails
                // the whole list even if every other op is allowed.
                if (opsMode != AppOpsManager.MODE_ALLOWED) {
                    // 只要任意一个权限点不满足，则直接认为所有权限点都未开启
                    FileLog.logError(TAG, "Result FALSE : check op " + permission + "  perm:" + opsMode);
                    return false;
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, so later permissions go unchecked and the method
            // returns true.
            FileLog.logError(TAG, e.getMessage());
        }

        return true;
    }

    // Maps a manifest permission to its app-op string by exact match. Anything unlisted gets "",
    // which the caller treats as blank and skips.
    private static String getOpField(String permissionIn) {
        if (Manifest.permission.READ_SMS.equals(permissionIn)) {
            return "android:read_sms";
        } else if (Manifest.permission.WRITE_CALL_LOG.equals(permissionIn)) {
            return "android:write_call_log";
        } else if (Manifest.permission.READ_CALL_LOG.equals(permissionIn)) {
            return "android:read_call_log";
        } else if (Manifest.permission.READ_CONTACTS.equals(permissionIn)) {
            return "android:read_contacts";
        } else if (Manifest.permission.WRITE_CONTACTS.equals(permissionIn)) {
            return "android:write_contacts";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionIn)) {
            return "android:write_external_storage";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionIn)) {
            return "android:read_external_storage";
        } else if (Manifest.permission.CAMERA.equals(permissionIn)) {
            return "android:camera";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionIn)) {
            return "android:coarse_location";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionIn)) {
            return "android:fine_location";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permissionIn)) {
            return "android:read_phone_state";
        } else if (Manifest.permission.READ_CALENDAR.equals(permissionIn)) {
            return "android:read_calendar";
        } else if (Manifest.permission.WRITE_CALENDAR.equals(permissionIn)) {
            return "android:write_calendar";
        } else if (Manifest.permission.GET_ACCOUNTS.equals(permissionIn)) {
            return "android:get_accounts";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permissionIn)) {
            return "android:record_audio";
        } else if (Manifest.permission.CALL_PHONE.equals(permissionIn)) {
            return "android:call_phone";
        } else if (Manifest.permission.PROCESS_OUTGOING_CALLS.equals(permissionIn)) {
            return "android:process_outgoing_calls";
        } else if (Manifest.permission.RECEIVE_MMS.equals(permissionIn)) {
            return "android:receive_mms";
        } else if (Manifest.permission.RECEIVE_WAP_PUSH.equals(permissionIn)) {
            return "android:receive_wap_push";
        } else {
            return "";
        }
    }
}
