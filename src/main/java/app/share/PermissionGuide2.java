/*
 * Forwards permission checks to a single registered GuideChecker; setChecker must run first,
 * because checkPermission with no checker only logs an error and returns without calling any
 * listener method.
 */
package app.share;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 权限引导代理
 */
public class PermissionGuide2 {
    private static final String logTag = "h";
    private static GuideChecker checker;

    public interface GuideChecker {
        void checkAndGuide(@NonNull Activity activity, @StringRes int tips, @NonNull GuideListener listener);
    }

    public interface GuideListener {

        void onAllowed();
        void onDenied();
        void onCanceled();
    }

    /**
     * A later call replaces the earlier checker, and null unregisters it.
     */
    public static void setChecker(GuideChecker checker) {
        PermissionGuide2.checker = checker;
    }

    public static void checkPermission(@NonNull Activity activity, @NonNull GuideListener listener, @StringRes int tips) {
        if (checker == null) {
            FileLog.logError(logTag,"sIPermissionCheckAndGuide unregister");
            return;
        }

        checker.checkAndGuide(activity,tips,listener);
    }



}
