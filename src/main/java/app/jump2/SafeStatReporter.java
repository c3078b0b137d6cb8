/*
 * Reports usage counters through SoftUseUploadController for four stages: scanned, cleaned,
 * finished and result, keyed by ad slot ID. A slot maps to its counter only when the source
 * package is one of two listed apps and the slot is non-empty, and only nine slots are recognised.
 * Each slot owns four consecutive counter IDs in stage order; for example, 5000093 uses 34886,
 * 34887, 34888 and 34889. Adding a slot therefore means adding a branch to all four methods. Slot
 * 5000177 is counted for finished and result only, and without the package check.
 */
package app.jump2;

import android.text.TextUtils;

import app.report2.SoftUseUploadController;

/**
 * 按来源应用与广告位上报使用统计
 */
public class SafeStatReporter {

    /**
     * A slot ID that matches no branch falls through and reports nothing. For example, packageName
     * "android.lite.clean" with adId "5000142" sends 34890, while the same slot from any other
     * package sends nothing.
     */
    public static void reportScanned(String packageName, String adId) {
        if (isSupportedApp(packageName, adId)) {
            if (adId.equals("5000093")) {
                SoftUseUploadController.reportCount(34886, false);
            } else if (adId.equals("5000142")) {
                SoftUseUploadController.reportCount(34890, false);
            } else if (adId.equals("5000163")) {
                SoftUseUploadController.reportCount(34894, false);
            } else if (adId.equals("5000164")) {
                SoftUseUploadController.reportCount(34902, false);
            } else if (adId.equals("5000165")) {
                SoftUseUploadController.reportCount(34906, false);
            } else if (adId.equals("5000166")) {
                SoftUseUploadController.reportCount(34914, false);
            } else if (adId.equals("5000167")) {
                SoftUseUploadController.reportCount(34910, false);
            } else if (adId.equals("5000168")) {
                SoftUseUploadController.reportCount(34898, false);
            } else if (adId.equals("5000141")) {
                SoftUseUploadController.reportCount(34918, false);
            }
        }
    }

    /**
     * Uses the same slot table as reportScanned, shifted by one, so 5000142 sends 34891 here.
     */
    public static void reportCleaned(String packageName, String adId) {
        if (isSupportedApp(packageName, adId)) {
            if (adId.equals("5000093")) {
                SoftUseUploadController.reportCount(34887, false);
            } else if (adId.equals("5000142")) {
                SoftUseUploadController.reportCount(34891, false);
            } else if (adId.equals("5000163")) {
                SoftUseUploadController.reportCount(34895, false);
            } else if (adId.equals("5000164")) {
                SoftUseUploadController.reportCount(34903, false);
            } else if (adId.equals("5000165")) {
                SoftUseUploadController.reportCount(34907, false);
            } else if (adId.equals("5000166")) {
                SoftUseUploadController.reportCount(34915, false);
            } else if (adId.equals("5000167")) {
                SoftUseUploadController.reportCount(34911, false);
            } else if (adId.equals("5000168")) {
                SoftUseUploadController.reportCount(34899, false);
            } else if (adId.equals("5000141")) {
                SoftUseUploadController.reportCount(34919, false);
            }
        }
    }

    /**
     * Uses the same slot table shifted by two, so 5000142 sends 34892.
     */
    public static void reportFinished(String packageName, String adId) {
        if (isSupportedApp(packageName, adId)) {
            if (adId.equals("5000093")) {
                SoftUseUploadController.reportCount(34888, false);
            } else if (adId.equals("5000142")) {
                SoftUseUploadController.reportCount(34892, false);
            } else if (adId.equals("5000163")) {
                SoftUseUploadController.reportCount(34896, false);
            } else if (adId.equals("5000164")) {
                SoftUseUploadController.reportCount(34904, false);
            } else if (adId.equals("5000165")) {
                SoftUseUploadController.reportCount(34908, false);
            } else if (adId.equals("5000166")) {
                SoftUseUploadController.reportCount(34916, false);
            } else if (adId.equals("5000167")) {
                SoftUseUploadController.reportCount(34912, false);
            } else if (adId.equals("5000168")) {
                SoftUseUploadController.reportCount(34900, false);
            } else if (adId.equals("5000141")) {
                SoftUseUploadController.reportCount(34920, false);
            }
        }
        // Runs after the package check and outside it, so 5000177 sends 35034 from any package.
        // adId must be non-null here because equals is called on it directly.
        if (adId.equals("5000177")) {
            SoftUseUploadController.reportCount(35034, false);
        }
    }

    /**
     * Holds the last ID of each slot's block, so 5000142 sends 34893.
     */
    public static void reportResult(String packageName, String adId) {
        if (isSupportedApp(packageName, adId)) {
            if (adId.equals("5000093")) {
                SoftUseUploadController.reportCount(34889, false);
            } else if (adId.equals("5000142")) {
                SoftUseUploadController.reportCount(34893, false);
            } else if (adId.equals("5000163")) {
                SoftUseUploadController.reportCount(34897, false);
            } else if (adId.equals("5000164")) {
                SoftUseUploadController.reportCount(34905, false);
            } else if (adId.equals("5000165")) {
                SoftUseUploadController.reportCount(34909, false);
            } else if (adId.equals("5000166")) {
                SoftUseUploadController.reportCount(34917, false);
            } else if (adId.equals("5000167")) {
                SoftUseUploadController.reportCount(34913, false);
            } else if (adId.equals("5000168")) {
                SoftUseUploadController.reportCount(34901, false);
            } else if (adId.equals("5000141")) {
                SoftUseUploadController.reportCount(34921, false);
            }
        }
        // Counterpart of the 5000177 branch in reportFinished; it sends 35035 regardless of
        // package.
        if (adId.equals("5000177")) {
            SoftUseUploadController.reportCount(35035, false);
        }

    }

    /**
     * 仅统计来自指定两个应用且广告位非空的情况
     */
    private static boolean isSupportedApp(String packageName, String adId) {
        // packageName is dereferenced, so it must be non-null. A null or empty adId makes this
        // false, which keeps the callers' equals chains from running on it.
        if ((packageName.equals("com.tencent.qqpimsecure") || packageName.equals("android.lite.clean")) && !TextUtils.isEmpty(adId)) {
            return true;
        } else {
            return false;
        }
    }

}
