/*
 * Implements PermissionService by mapping numeric permission types to names and asking
 * PermissionChecker about them. The result is logged and reduced to 0 for granted or -1 otherwise.
 */
package app.bridge;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import permission.PermissionService;

public class PermissionCheckImpl implements PermissionService {

    private static String logTag = "l";

    @Override
    public int checkPermission(int t) {
        String str = permissionName(t);

        boolean isGranted = PermissionChecker.checkPermission(str);
        Log.i(logTag, "checkPermission " + t + " str=" + str + " " + isGranted);
        // An unmapped type gives an empty name and returns -1, whatever the checker reported.
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        // For example, type 1 maps to READ_PHONE_STATE and returns 0 only if the checker grants
        // it.
        return isGranted ? 0 : -1;
    }

    /**
     * Only types 1, 3, 4, 5, 6, 8 and 37 are mapped. Type 2, type 7 and all others give "".
     */
    private String permissionName(int type) {
        switch (type) {
            case 1:
                return Manifest.permission.READ_PHONE_STATE;
            case 3:
                return "PROCESS_PROTECT";
            case 4:
                return "AUTO_RUN";
            case 5:
                return "CAN_DRAW_OVERLAY";
            case 6:
                return "USAGE_STATS";
            case 8:
                return "NOTIFICATION";
            case 37:
                return "TYPE_TOAST_WINDOW";
            default:
                break;
        }
        return "";
    }
}
