/*
 * Decides whether the app may auto-run by reading a permission check code. When the check reports
 * -1 or -2, it falls back to a stored record that the user tapped to allow auto-run.
 * isAutoRunAllowed also accepts a boot-startup check before looking at that record.
 */
package app.autorun;

import com.tencent.belnonor.permission.utils.AutoRunCheckerUtil;
import com.tencent.belnonor.permission.utils.AutoStartupAfterBootUtil;
import com.tencent.belnonor.sdk.utils.PermissionUtil2;
import com.tencent.wscl.wslib.platform.FileLog;

public class AutoRunHelper {

    public static final String TAG = "a";

    @Deprecated
    public static boolean isAutoRunAllowedDetail() {
        boolean allowed = false;
        int retval = PermissionUtil2.checkAutoRunPermissionDetail();
        FileLog.logInfo(TAG, "detail=" + retval);
        switch (retval) {
            case -1:
            case -2:
                allowed = hasClickAllowedAutoRun();
                break;
            case 0:
                allowed = true;
                break;
            default:
                allowed = true;
                break;
        }
        return allowed;
    }

    public static boolean isAutoRunAllowed() {
        boolean allowed = false;
        int retval = PermissionUtil2.checkAutoRunPermission();
        FileLog.logInfo(TAG, "detail=" + retval);
        switch (retval) {
            case -1:
            case -2:
                // The boot check runs first; because of ||, the tap record is read only when that
                // check fails.
                allowed = AutoStartupAfterBootUtil.startUpAfterBootWithinLimit() || hasClickAllowedAutoRun();
                break;
            case 0:
                allowed = true;
                break;
            default:
                allowed = true;
                break;
        }
        return allowed;
    }

    public static boolean hasClickAllowedAutoRun() {
        return AutoRunCheckerUtil.checkHasClickAllowedAutoRunPermissionAllowed();
    }

    /**
     * Stores the tap that hasClickAllowedAutoRun later reads back.
     */
    public static void setClickAllowedAutoRun() {
        AutoRunCheckerUtil.setHasClickAllowedAutoRunPermissionAllowed();
    }
}
