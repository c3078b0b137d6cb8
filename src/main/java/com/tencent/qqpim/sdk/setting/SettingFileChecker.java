/*
 * Stores one-way encodings of the device identifier and hardware values in the shared
 * PreferenceStore, and later checks them against freshly read values. Stored values cannot be
 * decoded, so every check encodes the current value again and compares bytes with bytesEqual. The
 * identifier entry S_C_I_M_E is encoded without a prefix, while the MAC, model and display entries
 * carry the "BELNONOR" prefix; saveSettingValue and isValueMatching must keep these conventions in
 * step. saveSettings, saveImeiSetting and refreshSettings write the entries and may also rewrite
 * the touch key. checkSettingsValid runs the read-side checks.
 */
package com.tencent.qqpim.sdk.setting;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.UnsupportedEncodingException;
import app.util.Md5Utils;

public class SettingFileChecker {
    /**
     * Machine IMEI is read from the device (source true) and setting IMEI from the stored copy
     * (source false). The stored copy counts as current only when it equals "COMN:" plus the
     * machine IMEI. When the device gives no usable IMEI, the stored copy's encoding is kept if it
     * is usable; otherwise the entry is cleared to "".
     */
    public static void saveSettings() {

        PreferenceStore settingFilePLS = PreferenceStore.getInstance();
        String machineImei = ImeiUtil.getImeiFromSource(true);
        String settingImei = ImeiUtil.getImeiFromSource(false);
        if (!isValidValue(machineImei)) {
            saveTouchSetting();
            if (isValidValue(settingImei)) {
                saveSetting("S_C_I_M_E", settingImei);
            } else {
                settingFilePLS.putString("S_C_I_M_E", "");
            }
        } else {

            // A mismatch here means the stored copy is stale. The touch key is rewritten and the
            // machine IMEI saved through ImeiUtil, and in both cases the encoding of "COMN:" plus
            // the machine IMEI is written next.
            if (!(isValidValue(settingImei) && settingImei.equals("COMN:" + machineImei))) {
                saveTouchSetting();
                ImeiUtil.saveImei(machineImei);
            }

            saveSetting("S_C_I_M_E", "COMN:" + machineImei);
        }

        saveOtherSettings();

    }

    /**
     * 保存正确的IMEI信息
     */
    public static void saveImeiSetting() {
        String machineImei = ImeiUtil.getImeiFromSource(true);
        if (!StringUtil.isEmpty(machineImei)) {
            ImeiUtil.saveImei(machineImei);
        }

        // Unlike saveSettings, this writes the encoding even when the device IMEI is empty. A null
        // IMEI makes the encoded text "COMN:null".
        saveSetting("S_C_I_M_E", "COMN:" + machineImei);
        saveOtherSettings();
    }

    /**
     * Writes the MAC, model and display with the "BELNONOR" prefix, which is the form
     * isOtherValuesValid compares against. A null MAC (no Wi-Fi info) is stored as "".
     */
    private static void saveOtherSettings() {
        saveSettingValue("S_C_AC_M_E", getMacAddress(), true);
        saveSettingValue("S_C_DEL_M_E", getModel(), true);
        saveSettingValue("S_C_DIAY_M_E", getDisplay(), true);
    }

    /**
     * Empty values are stored as "", which isValueMatching treats as a match. The "BELNONOR" prefix
     * must agree with the one isValueMatching adds. On failure the old value stays and the error
     * is only logged.
     */
    private static void saveSettingValue(String key, String value, boolean needAddBelnoNor) {
        PreferenceStore quickSetting = PreferenceStore.getInstance();
        if (StringUtil.isEmpty(value)) {
            quickSetting.putString(key, "");
        } else {
            try {
                String oldValue = value;
                if (needAddBelnoNor) {
                    oldValue = "BELNONOR" + value;
                }
                byte[] enc = encryptString(oldValue);
                // The encoding is kept as a UTF-8 string. Checks later compare its
                // getBytes("UTF-8") output, so this round trip must give back the encoded bytes.
                quickSetting.putString(key, new String(enc, "UTF-8"));
            } catch (Exception e) {
                Logger.e("SettingFileCheck", e.getMessage());
            }
        }
    }

    private static byte[] encryptString(String str) throws UnsupportedEncodingException {
        return encryptBytes(str.getBytes("UTF-8"));
    }

    /**
     * One-way: the data is digested with Md5Utils.md5Digest, then passed through Base64Util.encode
     * and Base64Codec.encode, so stored values can only be checked by encoding again.
     */
    private static byte[] encryptBytes(byte[] data) {
        return Base64Codec.encode(Base64Util.encode(Md5Utils.md5Digest(data)));
    }

    /**
     * Writes the encoding with no prefix; every caller uses it for the S_C_I_M_E entry.
     */
    private static void saveSetting(String key, String enc) {
        saveSettingValue(key, enc, false);
    }

    /**
     * Runs the three checks in order and stops at the first one that fails, so later checks are
     * not reached. The elapsed milliseconds are logged whatever the outcome.
     */
    public static boolean checkSettingsValid() {
        long startCheckTime = System.currentTimeMillis();
        boolean isValid = true;
        try {
            if (!isXmlValid()) {
                isValid = false;
            } else if (!isImeiSame()) {
                isValid = false;
            } else {
                if (!isOtherValuesValid()) {
                    isValid = false;
                }
            }
        } catch (Exception e) {
            Logger.e("SettingFileCheck", e.getMessage());
        }
        long checkCost = System.currentTimeMillis() - startCheckTime;
        Logger.i("SettingFileCheck", "check setting file cost time = " + checkCost);
        return isValid;
    }

    /**
     * Always rewrites the touch key and the other values. The saved IMEI and its encoding are
     * updated only when the device IMEI passes isValidValue.
     */
    public static void refreshSettings() {
        saveTouchSetting();
        String machineImei = ImeiUtil.getImeiFromSource(true);
        if (isValidValue(machineImei)) {
            ImeiUtil.saveImei(machineImei);
            saveSetting("S_C_I_M_E", "COMN:" + machineImei);
        }
        saveOtherSettings();
    }

    /**
     * Sets the account login key to "BELNONOR". It then stores under TOUCH_SET_UP a key derived
     * from that id and CryptorUtil's current key through Base64Util.encodeWithKey and
     * CipherUtil.decodeString.
     */
    private static void saveTouchSetting() {
        String AppID = "BELNONOR";
        AccountInfoFactory.getAccountInfo().setLoginKey(AppID);
        String oldKey = CryptorUtil.getCryptoKey();
        String newKey = CipherUtil.decodeString(Base64Util.encodeWithKey(AppID, oldKey));
        PreferenceStore.getInstance().putString("TOUCH_SET_UP", newKey);
    }

    /**
     * Checks that S_C_I_M_E holds the unprefixed encoding of the identifier from the settings
     * source. An empty entry has zero bytes, so it matches only if that encoding is empty too.
     */
    private static boolean isXmlValid() throws UnsupportedEncodingException {
        PreferenceStore settingFilePLS = PreferenceStore.getInstance();
        String settingString = settingFilePLS.getString("S_C_I_M_E", "");
        boolean valid = bytesEqual(settingString.getBytes("UTF-8"),
                encryptString(ImeiUtil.getImeiFromSource(false)));
        Logger.i("SettingFileCheck", "check xml valid " + valid);
        return valid;
    }

    /**
     * Passes when the device IMEI is unusable, since there is nothing to compare. Otherwise the
     * stored identifier must equal "COMN:" plus the device IMEI exactly, case included.
     */
    private static boolean isImeiSame() {
        boolean isValid = true;
        String versionImei = ImeiUtil.getImeiFromSource(false);
        String machineImei = ImeiUtil.getImeiFromSource(true);
        if (isValidValue(machineImei)) {
            isValid = versionImei.equals("COMN:" + machineImei);
            Logger.i("SettingFileCheck", "xml imei same with machine imei =  " + isValid);
        } else {
            Logger.i("SettingFileCheck", "read machine imei invalid, return true");
        }
        return isValid;
    }

    /**
     * Rejects null, "", "0", "null" in any case, "COMN:", "COMN:0" and "COMN:null" in any case.
     * For example, "COMN:NULL" fails, but "comn:0" passes because only "COMN:0" is compared
     * exactly.
     */
    private static boolean isValidValue(String value) {
        return value != null && value.length() > 0 && !value.equals("0")
                && !value.equalsIgnoreCase("null") && !"COMN:".equals(value) &&
                !"COMN:0".equals(value) && !"COMN:null".equalsIgnoreCase(value);
    }

    /**
     * Compares MAC, then model, then display, and returns false at the first mismatch after
     * logging which value differed.
     */
    private static boolean isOtherValuesValid() throws UnsupportedEncodingException {
        String macAddress = getMacAddress();
        String model = getModel();
        String display = getDisplay();

        PreferenceStore mac = PreferenceStore.getInstance();
        String xMacAddress = mac.getString("S_C_AC_M_E", "");
        String xModel = mac.getString("S_C_DEL_M_E", "");
        String xDisplay = mac.getString("S_C_DIAY_M_E", "");
        if (!isValueMatching(macAddress, xMacAddress)) {
            Logger.i("SettingFileCheck", "mac address not the same");
            return false;
        } else if (!isValueMatching(model, xModel)) {
            Logger.i("SettingFileCheck", "model not the same");
            return false;
        } else if (!isValueMatching(display, xDisplay)) {
            Logger.i("SettingFileCheck", "Display not the same");
            return false;
        } else {
            Logger.i("SettingFileCheck", "checkOtherValueValid pass");
            return true;
        }
    }

    /**
     * An empty current value or an empty stored value counts as a match, so a value that could not
     * be read or was never saved never fails. Otherwise the prefixed encoding is compared with the
     * stored bytes.
     */
    private static boolean isValueMatching(String value, String setValue) throws UnsupportedEncodingException {
        boolean isValid = false;
        if (StringUtil.isEmpty(value)) {
            isValid = true;
        } else {
            if (StringUtil.isEmpty(setValue)) {
                isValid = true;
            } else {
                isValid = bytesEqual(encryptString("BELNONOR" + value), setValue.getBytes("UTF-8"));
            }
        }
        return isValid;
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Returns null when Wi-Fi gives no connection info or any call throws. A null
     * ContextHolder.context therefore also yields null.
     */
    private static String getMacAddress() {
        try {
            Context context = ContextHolder.context;
            WifiManager wifimanager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            if (wifiinfo != null) {
                String mac = wifiinfo.getMacAddress();
                return mac;
            }
        } catch (Exception e) {
            Logger.e("SettingFileCheck", "getMacAddress: " + e.getMessage());
        }

        return null;
    }

    /**
     * Two nulls are equal, while one null or different lengths are not. Otherwise it compares byte
     * by byte and returns at the first difference.
     */
    private static boolean bytesEqual(byte[] data1, byte[] data2) {
        boolean isEqual = false;
        if (data1 == null && data2 == null) {
            isEqual = true;
        } else if ((data1 == null || data2 == null) || (data1.length != data2.length)) {

        } else {
            for (int i = 0; i < data1.length; i++) {
                if (data1[i] != data2[i]) {
                    return false;
                }
            }
            isEqual = true;
        }
        return isEqual;
    }

}
