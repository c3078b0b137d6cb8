package com.tencent.qqpim.common.sharknetwork.dao;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tcc.TccCryptor;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * Device ids kept for the Shark network layer: the OAID, and the encrypted IMEI/OAID record
 * handed in from outside (under "key_c_p_i"), both in the shared settings.
 */
public class SharkDeviceIdDao {

    private static final String TAG = "SharkDeviceIdDao";

    private static final String KEY_OAID = "USER_DEVICE_OAID_INFO";

    /**
     * Key of the outer record: Base64 of the TCC-encrypted GBK JSON holding the IMEI under
     * "key1" and the OAID under "key2".
     */
    private static final String KEY_OUTER_DEVICE_INFO = "key_c_p_i";

    private static volatile SharkDeviceIdDao instance;

    private SharkDeviceIdDao() {
    }

    public static SharkDeviceIdDao getInstance() {
        if (instance == null) {
            synchronized (SharkDeviceIdDao.class) {
                if (instance == null) {
                    instance = new SharkDeviceIdDao();
                }
            }
        }
        return instance;
    }

    /**
     * The stored OAID, "" when none has been stored.
     */
    public String getOaid() {
        return SharedPrefsSettings.getInstance().getString(KEY_OAID, "");
    }

    public void saveOaid(String oaid) {
        SharedPrefsSettings.getInstance().putString(KEY_OAID, oaid);
    }

    public void putString(String key, String value) {
        SharedPrefsSettings.getInstance().putString(key, value);
    }

    /**
     * Decrypts the stored outer record and returns its JSON text, or null when nothing is stored
     * or it cannot be decoded.
     */
    public static String getCachedImeiOaid() {
        String outerDeviceInfo = SharedPrefsSettings.getInstance().getString(KEY_OUTER_DEVICE_INFO, "");
        if (TextUtils.isEmpty(outerDeviceInfo)) {
            return null;
        }
        try {
            byte[] infoEnc = Base64.decode(outerDeviceInfo, Base64.DEFAULT);
            byte[] plain = TccCryptor.decrypt(infoEnc, null);
            if (plain == null) {
                return null;
            }
            return new String(plain, "gbk");
        } catch (Throwable th) {
            FileLog.logError(TAG, "getCachedImeiOaid " + th);
            return null;
        }
    }
}
