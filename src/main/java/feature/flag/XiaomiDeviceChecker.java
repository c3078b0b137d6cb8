/*
 * Decides whether the device counts as a compatible Xiaomi system. In debug builds a debug flag or
 * a stored preference can force true. Otherwise the build must pass firmware checks on build time,
 * SDK level, maker, brand and incremental version. The device must then also hold an account of
 * type com.xiaomi. Failures while reading in either check give false rather than an exception.
 */
package feature.flag;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;

import java.util.Date;

import app.AppContext;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;
import ui.DebugFlags;

public class XiaomiDeviceChecker {

    /**
     * Debug overrides apply only when isDebugSwitch is true. Otherwise both a supported build and a
     * com.xiaomi account are needed.
     */
    public static boolean isXiaomiCompatible() {
        boolean isSupported = false;
        if (ConfigFacade.isDebugSwitch() && DebugFlags.isEnabled(DebugFlags.KEY_MIUI_VERSION)) {
            isSupported = true;
        } else if (ConfigFacade.isDebugSwitch() && SharedPrefsSettings.getInstance().getBoolean("I_S_T_M_V", false)) {
            isSupported = true;
        } else {
            isSupported = isVersionSupported();
        }
        return isSupported;
    }

    private static boolean isVersionSupported() {
        if (!isBuildInfoSupported()) {
            return false;
        }
        return hasXiaomiAccount();
    }

    private static boolean isBuildInfoSupported() {
        long buildTime = 0;
        int sdkInt = 0;
        String incremental = null;
        String manufacturer = null;
        String brand = null;
        // A failure reading any Build field leaves the defaults, which the following check
        // rejects.
        try {
            buildTime = Build.TIME;
            sdkInt = Build.VERSION.SDK_INT;
            incremental = Build.VERSION.INCREMENTAL;
            manufacturer = Build.MANUFACTURER;
            brand = Build.BRAND;
        } catch (Throwable e) {
        }

        // Zero or null here means the field could not be read; manufacturer and brand may stay
        // null because isFirmwareSupported null-checks them.
        if (sdkInt == 0 || incremental == null || buildTime == 0) {
            return false;
        }
        return isFirmwareSupported(buildTime, sdkInt, incremental, manufacturer, brand);
    }

    private static boolean isFirmwareSupported(long buildTime, int sdkVersion, String firmwareVersion, String manufacturer, String brand) {
        try {
            // Builds older than this fixed cutoff fail, as do SDK levels below 16; the Date
            // constructor reads these values in local time.
            Date buildDate = new Date(113, 9, 4, 0, 0, 0);
            if (buildTime < buildDate.getTime()) {
                return false;
            }
            if (sdkVersion < 16) {
                return false;
            }
            
            Date supportThreshold = new Date(113, 11, 1, 0, 0, 0);
            // A Xiaomi manufacturer or brand passes on build time alone once past the later
            // threshold; any other device goes on to the version-string checks.
            boolean isXiaomiDevice = (manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) || (brand != null && brand.equalsIgnoreCase("xiaomi"));
            if (isXiaomiDevice && buildTime > supportThreshold.getTime()) {
                return true;
            }
            
            // The dot is escaped because split takes a regular expression.
            String[] parts = firmwareVersion.split("\\.");
            if (parts == null) {
                return false;
            }
            
            // Two parts with "0" second, e.g. "7.0", pass only after the later threshold. Other
            // two-part values fail, and so does any count of parts other than two or three.
            if (parts.length == 2 && parts[1] != null && parts[1].equals("0")) {
                if (buildTime > supportThreshold.getTime()) {
                    return true;
                }
            } else if (parts.length == 3) {
                // Each part compares as a number: "3.10.10" is after "3.10.4" and passes, "3.9.0"
                // is before it and fails.
                int[] target = {3, 10, 4};
                int version = 0;
                // The loop stops at the first unequal part. An exact "3.10.4" leaves version at 0
                // and fails. A non-numeric part throws NumberFormatException, which the catch
                // below turns into false.
                for (int i = 0; i < 3 && version == 0; i++) {
                    version = Integer.compare(Integer.parseInt(parts[i].trim()), target[i]);
                }
                if (version > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean hasXiaomiAccount() {
        try {
            // Any exception from the account lookup is caught and gives false.
            AccountManager manager = AccountManager.get(AppContext.context);
            if (manager == null) {
                return false;
            }

            Account[] accounts = manager.getAccounts();
            if (accounts == null) {
                return false;
            }

            for (Account account : accounts) {
                // The type must match com.xiaomi exactly, with case counting.
                if (account.type.equals("com.xiaomi")) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
