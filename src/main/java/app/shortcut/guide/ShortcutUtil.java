/*
 * Reports whether the shortcut already exists and installs it on request. hasShortcut checks, in
 * order, a stored preference flag, whether a separate shortcut package is installed, and a
 * launcher query whose result is cached in a static field for the life of the process.
 * createShortcut returns 1 once the installer call returns.
 */
package app.shortcut.guide;

import android.content.Context;

import app.AppContext;
import app.util4.ShortcutInstaller;

import com.tencent.belnonor.apps.doctor.ui.DoctorAnimationActivity;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao.ShortcutExistState;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PcSwitch;

import prefs.SharedPrefsSettings;

/**
 * 快捷方式操作
 */
public class ShortcutUtil {

    // 快捷方式
    @SuppressWarnings("rawtypes")
    private final static Class animationActivity = DoctorAnimationActivity.class;
    /**
     * Cached launcher query result; it stays null until the first query, which runs only when the
     * PcSwitch check passes.
     */
    private static ShortcutExistState shortcutExistState;

    /**
     * 是否已有快捷方式，桌面检测结果会被缓存
     * 
     * @return true-已有快捷方式
     */
    public static boolean hasShortcut() {
        if (SharedPrefsSettings.getInstance().getBoolean("H_D_S", false)) {
            return true;
        }

        /**
         * 检测快捷方式应用是否已安装
         */
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        if (localAppScanner.isPackageInstalled("com.tencent.belnonor.shortcut")) {
        	return true;
		}

        long time = System.currentTimeMillis();
        // Once a result is cached, later calls skip the launcher query; with the switch off and
        // nothing cached, the method returns false.
        if (shortcutExistState == null && PcSwitch.isAwPcEnabled()) {
            shortcutExistState = LauncherDao.isShortcutExit(AppContext.context, "手机资料医生");
        }

        long time1 = System.currentTimeMillis();
        // The logged time covers the launcher query only when it actually ran, and is near zero
        // otherwise.
        FileLog.logInfo(ShortcutUtil.class.getSimpleName(), "LauncherDao.isShortcutExit耗时 " + (time1 - time));

        return shortcutExistState == ShortcutExistState.EXIST;
    }

    /**
     * 创建快捷方式
     * 
     * @return 快捷方式状态
     */
    public static int createShortcut(Context context) {
        ShortcutInstaller.installShortcut(context);
        return 1;
    }

}
