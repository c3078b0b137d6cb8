/*
 * Reports usage counts tagged by auto-run state and device manufacturer. Each public method sends
 * a general count, which reportAutoRunState sends only for manufacturers in the vendor list. It
 * then sends a vendor count on xiaomi or vivo devices, matched regardless of case. Other makers
 * get no vendor count.
 */
package app.renlevo;

import android.os.Build;

import com.tencent.wscl.wslib.platform.StringUtil;

import app.cytetro.PermissionGuideText;
import app.autorun.AutoRunHelper;

import app.report2.SoftUseUploadController;

// Usage statistics split by auto-run state and manufacturer
public class VendorReporter {

    /**
     * Read once, when the class loads.
     */
    private static String manufacturer = StringUtil.nullToEmpty(Build.MANUFACTURER);

    /**
     * Null until the first isWhitelistedManufacturer call, then holds that result for the life of
     * the process.
     */
    private static Boolean whitelistCache = null;

    private static void reportWhitelisted() {
        if (isWhitelistedManufacturer()) {
            SoftUseUploadController.reportCount(32905, false);
        }
    }

    private static void reportVendorSpecific() {
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            SoftUseUploadController.reportCount(32941, false);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            SoftUseUploadController.reportCount(32937, false);
        }
    }

    private static void reportNonWhitelisted() {
        if (isWhitelistedManufacturer()) {
            SoftUseUploadController.reportCount(32919, false);
        }
    }

    private static void reportNonWhitelistedVendor() {
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            SoftUseUploadController.reportCount(32942, false);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            SoftUseUploadController.reportCount(32938, false);
        }
    }

    /**
     * Reads the auto-run state on every call, then sends one of two pairs of counts depending on
     * it.
     */
    public static void reportAutoRunState() {
        if (AutoRunHelper.isAutoRunAllowed()) {
            reportWhitelisted();
            reportVendorSpecific();
        } else {
            reportNonWhitelisted();
            reportNonWhitelistedVendor();
        }
    }

    /**
     * The general first-step count goes out on every device, before the vendor count.
     */
    public static void reportFirstStep() {
        SoftUseUploadController.reportCount(32903, false);
        reportFirstStepVendor();
    }

    private static void reportFirstStepVendor() {
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            SoftUseUploadController.reportCount(32939, false);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            SoftUseUploadController.reportCount(32935, false);
        }
    }

    public static void reportSecondStep() {
        SoftUseUploadController.reportCount(32904, false);
        reportSecondStepVendor();
    }

    private static void reportSecondStepVendor() {
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            SoftUseUploadController.reportCount(32940, false);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            SoftUseUploadController.reportCount(32936, false);
        }
    }

    /**
     * The first call compares the manufacturer with each autoRunVendors entry, ignoring case, and
     * caches the result; later calls skip the loop. It reads Build.MANUFACTURER again, mapping
     * null to an empty string, which matches no entry.
     */
    private static boolean isWhitelistedManufacturer() {
        if (whitelistCache != null) {
            return whitelistCache;
        }
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        boolean retval = false;
        for (String m : PermissionGuideText.autoRunVendors) {
            if (manufacturer.equalsIgnoreCase(m)) {
                retval = true;
            }
        }
        whitelistCache = retval;
        return whitelistCache;
    }

}
