package app.installer.vendor;

import android.content.pm.PackageManager;

import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;

/**
 * Whether installs can be handed to the vivo app store (the vivo "trampoline") instead of the
 * system installer.
 */
public class VivoJumpChecker {
    private static final String VIVO_APP_STORE = "com.bbk.appstore";

    /**
     * True on a vivo phone that has the vivo app store installed.
     */
    public static boolean canJump() {
        String manufacturer = PlatformInfo.getManufacturer();
        if (manufacturer == null || !manufacturer.equalsIgnoreCase("vivo")) {
            return false;
        }
        try {
            AppContext.context.getPackageManager().getPackageInfo(VIVO_APP_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the cloud switch has turned the vivo install jump on (state 1) and the phone can
     * make it.
     */
    public static boolean isVivoTrampolineAvailable() {
        return VivoInstallerUtil.getInstallState() == 1;
    }
}
