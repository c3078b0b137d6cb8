package recommend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.transfer.tool.ApkUtil;
import com.tencent.transfer.tool.Constant;

import app.AppContext;

import java.io.File;
import java.util.List;

/**
 * Where the recommended app stands on this phone: installed, its package downloaded to the
 * transfer's software folder, or neither; and the start of its installation.
 */
public class PackageChecker {

    public static final class State {
        public static final int NOT_DOWNLOADED = 0;
        public static final int DOWNLOADED = 1;
        public static final int INSTALLED = 2;
    }

    public static int getState(String packageName) {
        try {
            AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            return State.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return getLocalPath(packageName) != null ? State.DOWNLOADED : State.NOT_DOWNLOADED;
    }

    /**
     * The downloaded package file of the app, or null when there is none.
     */
    public static String getLocalPath(String packageName) {
        File file = new File(Constant.SDCARD_SOFTWARE_DIR + packageName + ".apk");
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** Whether a process of the app runs now. */
    public static boolean isRunning(String packageName) {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the system installer on the downloaded package. */
    public static boolean startInstall(String packageName, String apkPath, Activity activity) {
        return ApkUtil.installApp(apkPath, activity, false, 0);
    }
}
