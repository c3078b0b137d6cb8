/*
 * Stores and checks the lock password as an MD5 hex digest of its encrypted bytes, kept under a
 * shared-preference key. Checking applies the same transform and compares the strings. With
 * nothing stored, the empty default can never equal a 32-character digest, so every check fails.
 */
package app.defaults;

import app.util.Md5Utils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 密码管理类
 * 
 *
 */
public class PasswordManager {
    private final static String TAG = "c";

    public static void savePassword2(String password) {
        byte[] bEncrypt =  EncryptTool.encryptStringWithDefaultKey(password);
        String res = Md5Utils.md5HexOfBytes(bEncrypt);
        FileLog.logInfo(TAG, "savePassword()");
        SharedPrefsSettings.getInstance().putString("S_L_P", res);
    }

    public static boolean isPasswordCorrect2(String password) {
        byte[] bEncrypt =  EncryptTool.encryptStringWithDefaultKey(password);
        String res = Md5Utils.md5HexOfBytes(bEncrypt);
        FileLog.logInfo(TAG, "isPasswordCorrect()");
        return SharedPrefsSettings.getInstance()
                .getString("S_L_P", "").equals(res);
    }
}
