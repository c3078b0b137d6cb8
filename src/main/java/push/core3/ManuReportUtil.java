/*
 * Sends one-off statistics about the push setup: the state at init, the registration account and
 * each new token. Every report goes through report, which tags it with a millisecond timestamp and
 * the device brand, logs it and starts an immediate upload. hasDexFiles and hasToken inspect the
 * push SDK directory and the stored token. PushInitializer also uses them when it builds error
 * context.
 */
package push.core3;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.text.SimpleDateFormat;

import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.Logger;
import prefs.SharedPrefsSettings;

public class ManuReportUtil {

    private static String[] MANUFACTURERS = {"vivo", "oppo", "huawei", "honor", "xiaomi", "redmi", "samsung", "oneplus", "realme"};


    // 品牌不在列表中时返回"other"
    private static String getBrandOrOther() {
        // The brand is lowercased before an exact match against MANUFACTURERS. Any brand missing
        // from the list, or spelled differently from its entry, is reported as 'other'.
        String brand = Build.BRAND.toLowerCase();
        boolean b = false;
        for (int i = 0; i < MANUFACTURERS.length; i++) {
            if (TextUtils.equals(MANUFACTURERS[i], brand)) {
                b = true;
                break;
            }
        }
        if (b == false) {
            brand = "other";
        }
        return brand;
    }

    // 上报函数，封装API
    private static void report(String reportType, String value) {
        // The timestamp uses the default locale and time zone. getBrandOrOther is evaluated once
        // for the report and again for the log line.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(System.currentTimeMillis());
        SoftUseUploadController.reportStringParams(276118, false, time, getBrandOrOther(), reportType, value);
        FileLog.logInfo("TMF_PUSH_PushManuReportUtil", time + " " + getBrandOrOther() + " " + reportType + " " + value);
        SoftUseUploadManager.uploadImmediately();
    }

    static void reportInit(Context context) {
        try {
            boolean hasDexFiles = hasDexFiles(context);
            boolean hasToken = hasToken();
            // The two booleans map to four labels; the initial value covers the case where both
            // are false.
            String msg = "noDex_noToken";
            if (hasDexFiles && hasToken) {
                msg = "hasDex_hasToken";
            } else if (hasDexFiles && !hasToken) {
                msg = "hasDex_noToken";
            } else if (!hasDexFiles && hasToken) {
                msg = "noDex_hasToken";
            }
            report("init", msg);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    static void reportRegister(long acount) {
        try {
            report("register", String.valueOf(acount));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    static void reportNewToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            report("newToken", token);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * ensureDexDir creates the directory when needed, so this check can create it as a side
     * effect. The result is true only when the directory lists at least one entry; a null listing
     * counts as false.
     */
    static boolean hasDexFiles(Context context) {
        String targetDir = ensureDexDir(context);
        if (!TextUtils.isEmpty(targetDir)) {
            File dir = new File(targetDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && (files.length > 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasToken() {
        // KY_M_P_T is the key that PushInitializer.requestUploadToken writes non-empty tokens to.
        String key = SharedPrefsSettings.getInstance().getString("KY_M_P_T", "");
        return !TextUtils.isEmpty(key);
    }

    // 确保Dex存放的路径存在
    private static String ensureDexDir(Context context) {
        String targetDir = context.getFilesDir().getAbsolutePath() + File.separator + "ep_push_manu_sdk";
        File dir = new File(targetDir);
        if (!dir.isDirectory() || !dir.exists()) {
            dir.mkdirs();
        }

        Logger.d("TMF_PUSH_PushManuReportUtil", targetDir);
        return targetDir;
    }
}
