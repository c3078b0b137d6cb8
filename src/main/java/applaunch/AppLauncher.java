/*
 * Starts another app's activity when a server-delivered configuration holds a rule for that
 * package. launchPackage looks the package up in the config's rules. For the activityusepkgcls
 * rule type, it checks the platform level and the package's target SDK, then starts the rule's
 * component in a new task and reports a use count; other rule types do nothing. getTargetSdk reads
 * the installed package's target SDK and yields 0 if it can't be read.
 */
package applaunch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.config.activitypkg.ActivityTorriLin;
import app.config.activitypkg.ActivityPkgRule;
import app.config.strategy.ConfigStrategyFactory;
import app.report2.SoftUseUploadController;

public class AppLauncher {

    private static final String TAG = "a";

    /**
     * 根据后台配置来拉活其他应用
     * 
     * @param pkgName
     *            包名
     */
    public static void launchPackage(String pkgName) {
        ActivityTorriLin config = (ActivityTorriLin)ConfigStrategyFactory.getStrategy40747().getConfigData();
        if (config != null) {
            // A null package name is turned into an empty key before the map lookup, so the lookup
            // never receives null.
            ActivityPkgRule rule = config.rules.get(StringUtil.nullToEmpty(pkgName));
            if (rule != null) {
                switch (rule.type) {
                case activityusepkgcls:
                    try {

                        // The launch is allowed when the device is below Android 6.0, or the
                        // package targets below 23, or the target is 23 or higher and under
                        // rule.noUseTargetBiggerThan. For example, on a 6.0+ device with target
                        // 28, a limit of 30 launches and a limit of 28 does not. A target of 0
                        // (package unreadable) always passes.
                        int pkgTargetSdk = getTargetSdk(pkgName);

                        // 6.0以上且targetsdk>=23的，且targetsdk小于允许拉活的上限
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pkgTargetSdk >= Build.VERSION_CODES.M && pkgTargetSdk < rule.noUseTargetBiggerThan)
                        // 6.0以下或targetsdk<23的
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || pkgTargetSdk < Build.VERSION_CODES.M) {
                            Intent intent = new Intent();
                            // NEW_TASK is required because the start comes from the application
                            // context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(new ComponentName(StringUtil.nullToEmpty(rule.pkgName), StringUtil.nullToEmpty(rule.clsName)));
                            AppContext.context.startActivity(intent);
                            FileLog.logInfo(TAG, "发起拉活:" + pkgName);
                            SoftUseUploadController.reportCount(35078, false);
                        } else {
                            FileLog.logInfo(TAG, "不符合条件:" + pkgName + " pkgTargetSdk:" + pkgTargetSdk + " Build.VERSION.SDK_INT："
                                    + Build.VERSION.SDK_INT + " nousetargetbiggerthan：" + rule.noUseTargetBiggerThan);
                            SoftUseUploadController.reportCount(35079, false);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    private static int getTargetSdk(String pkgName) {
        // Starting at 0 means a missing package or a failed lookup yields the lowest possible
        // target.
        int pkgTargetSdk = 0;
        try {
            PackageManager pmgr = AppContext.context.getPackageManager();
            ApplicationInfo ai = pmgr.getApplicationInfo(pkgName, 0);
            if (ai != null) {
                pkgTargetSdk = ai.targetSdkVersion;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pkgTargetSdk;
    }
}
