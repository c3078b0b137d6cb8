/*
 * Keeps a per-device list of keys in shared preferences as one string joined by "@@", and answers
 * whether the current account appears in it. recordLoginKey appends a key only when it is not
 * already stored, reporting a count first for log type 1. hasLoginKey and saveLoginKey both read
 * the same preference and split it with parseKeyList.
 */
package alrinix;

import account.AccountInfo2;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;

public class DataProtectionAccessor {
    private static final String TAG = "DataProtectionAccessor";
    /**
     * Preference key under which the whole joined key string is stored.
     */
    private final static String KEY_D_P_ENCRY_LOGIN_KEY = "D_P_E_L_K";
    private static final String SPLITER = "@@";

    private static String getCurrentAccount() {
        return AccountInfo2.getInstance().getAccount();
    }

    public static boolean hasLoginKey() {
        String currentAccount = getCurrentAccount();
        ArrayList<String> loginKeys = parseKeyList(SharedPrefsSettings
                .getInstance()
                .getString(KEY_D_P_ENCRY_LOGIN_KEY, null));
        // A null list means nothing has been saved yet, so the answer is false.
        return loginKeys != null && loginKeys.contains(currentAccount);
    }

    public static void recordLoginKey(String newKey, int logType) {
        if (logType == 1) {
            SoftUseUploadController.reportCount(31694, false);
        }
        saveLoginKey(newKey);
    }

    private static void saveLoginKey(String newKey) {
        String loginKeyContent = SharedPrefsSettings
                .getInstance()
                .getString(KEY_D_P_ENCRY_LOGIN_KEY, null);
        ArrayList<String> loginKeys = parseKeyList(loginKeyContent);
        if (loginKeys == null || !loginKeys.contains(newKey)) {
            FileLog.logInfo(TAG, "!loginKeys.contains(newKey)");
            SoftUseUploadController.reportCount(31699, false);
            // Each save puts the separator in front of the key, so the stored text always starts
            // with "@@": saving "k1" then "k2" gives "@@k1@@k2".
            String appended = SPLITER + newKey;
            String temp = (loginKeyContent == null ? "" : loginKeyContent) + appended;
            SharedPrefsSettings.getInstance().putString(
                    KEY_D_P_ENCRY_LOGIN_KEY, temp);
        }
        FileLog.logInfo(TAG, "loginKeys.contains(newKey)");
    }

    private static ArrayList<String> parseKeyList(String keyString) {
        if (keyString == null) {
            return null;
        }
        // For "@@k1" the split yields ["", "k1"], so the list keeps a leading empty entry ahead of
        // the real keys.
        String[] keys = keyString.split(SPLITER);
        if (keys != null && keys.length > 0) {
            ArrayList<String> list = new ArrayList<String>(keys.length);
            for (String key : keys) {
                list.add(key);
            }
            return list;
        } else {
            return new ArrayList<String>(0);
        }
    }

    /**
     * Accepts exactly the values 1 through 6; anything else, including 0 and negatives, is
     * rejected.
     */
    public static boolean isValidLoginType(int loginType) {
        return loginType == 4
                || loginType == 6
                || loginType == 2
                || loginType == 3
                || loginType == 5
                || loginType == 1;
    }
}
