/*
 * Stores strings in SharedPrefsSettings as UTF-8 bytes, encrypted with EncryptTool's default key
 * and turned into text by TextCodec, and reverses those steps on read.
 */
package secure;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;
import app.util.TextCodec;

public class EncryptedPrefs {
    private static final String TAG = "a";

    public static String getDecryptedString(String key, String defValue) {
        String encryptedValue = SharedPrefsSettings.getInstance().getString(key, defValue);
        // Both being null means nothing is stored and there is no default, so null is returned
        // before any decoding.
        if (null == defValue && null == encryptedValue) {
            return defValue;
        }

        // Each step that yields null, and any exception while building the string, returns
        // defValue instead of a partial value.
        byte[] encryptedBytes = TextCodec.decode(encryptedValue);
        if (null == encryptedBytes) {
            return defValue;
        }

        byte[] clearBytes = EncryptTool.decryptBytesWithDefaultKey(encryptedBytes);
        if (null == clearBytes) {
            return defValue;
        }

        try {
            String value = new String(clearBytes, "UTF-8");
            FileLog.logInfo(TAG, "getSavePhone() decryptString length = " + value.length());
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void putEncryptedString(String key, String value) {
        if (null == value) {
            // A null value is written as it is, without encryption.
            SharedPrefsSettings.getInstance().putString(key, value);
            return;
        }

        // On any exception nothing is written, and the stored value stays as it was.
        try {
            byte[] toSaveStringBytes = value.getBytes("UTF-8");
            toSaveStringBytes = EncryptTool.encryptBytesWithDefaultKey(toSaveStringBytes);
            String toSaveString = TextCodec.encode(toSaveStringBytes);
            FileLog.logDebug(TAG, "saveString:" + toSaveString);
            SharedPrefsSettings.getInstance().putString(key, toSaveString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
