/*
 * Ties saved settings to the device by storing hashed fingerprints of the IMEI, model and build
 * display string in SharedPrefsSettings and later checking them against current values.
 * updateSettingFile and saveImeiToSettings write the fingerprints, both finishing with
 * reportSettingItems; isSettingFileValid runs three checks in order; handleInvalidSettingFile
 * clears the login state and writes fresh fingerprints from the machine. Nothing stored is ever
 * decoded here: each check rebuilds the encoding from a plain value and compares the bytes through
 * compareBytes.
 */
package settings2;

import account.AccountApiProvider;
import android.os.Build;
import app.AppContext;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.platform.TraceLog;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import app.util.Md5Utils;
import app.util.TextCodec;

import java.io.UnsupportedEncodingException;

public class SettingFileManager {
    private static final String TAG = "SettingFileCheck";

    /**
     * Preference keys for the stored fingerprints; renaming a key makes earlier values unreadable
     * to the checks, which then see them as missing, and a missing value passes each check that
     * reads it.
     */
    private static final String SECURITY_CHECK_IMEI_MD5_ENCRYPT = "S_C_I_M_E";
    private static final String SECURITY_CHECK_MODEL_MD5_ENCRYPT = "S_C_DEL_M_E";
    private static final String SECURITY_CHECK_ACCOUNT_MD5_ENCRYPT = "S_C_AC_M_E";
    private static final String SECURITY_CHECK_DISPLAY_MD5_ENCRYPT = "S_C_DIAY_M_E";

    /**
     * Default returned when the IMEI fingerprint key is absent; checkXmlImeiIsValid treats reading
     * exactly this value as a pass.
     */
    private static final String DEFAULT_IMEI_MD5_ENCRYPT = "ph+gWz4IXf56o/4xa0sJ9SMaIp4=";

    private static final String IMEI_XML_TAG_PRE = "COMN:";
    /**
     * Prepended before hashing for the account, model and display fingerprints but not for the
     * IMEI one, and also written as the login key by clearSettings.
     */
    private static final String LOGIN_KEY_PREFIX = "BELNONOR";

    public static void updateSettingFile() {
        FileLog.logInfo(TAG, "updateSettingFile");

        String imeiMachine = ImeiUtil.getImeiFromSource(true);
        FileLog.logInfo(TAG, "imeiFromMachine : " + imeiMachine);

        String imeiXml = ImeiUtil.getImeiFromSource(false);
        FileLog.logInfo(TAG, "imeiFromXml : " + imeiXml);

        FileLog.logInfo(TAG, "imeiXml : " + imeiXml);

        // Three outcomes: with a valid machine IMEI, settings are cleared and the IMEI re-saved
        // only when the stored one is not "COMN:" plus it, and the fingerprint is always rewritten
        // from the machine value; otherwise the stored IMEI is fingerprinted if valid, else the
        // bare prefix is.
        if (isImeiValid(imeiMachine)) {
            //绑定手机
            if (isImeiValid(imeiXml) && imeiXml.equals(IMEI_XML_TAG_PRE + imeiMachine)) {
                // pass
            } else {
                //手机机器不一致
                clearSettings();
                ImeiUtil.saveImei(imeiMachine);
            }
            FileLog.logInfo(TAG, "SECURITY_CHECK_IMEI_MD5_ENCRYPT"
                    + ": " + (IMEI_XML_TAG_PRE + imeiMachine));
            // For machine IMEI 123 this hashes "COMN:123"; checkXmlImeiIsValid later passes only
            // if the stored IMEI it reads back is exactly that string.
            saveSetting(SECURITY_CHECK_IMEI_MD5_ENCRYPT, IMEI_XML_TAG_PRE + imeiMachine);
        } else {
            if (isImeiValid(imeiXml)) {
                FileLog.logInfo(TAG, "SECURITY_CHECK_IMEI_MD5_ENCRYPT" + " " + imeiXml);
                saveSetting(SECURITY_CHECK_IMEI_MD5_ENCRYPT, imeiXml);

            } else {
                FileLog.logInfo(TAG, "SECURITY_CHECK_IMEI_MD5_ENCRYPT" + " " + IMEI_XML_TAG_PRE);
                saveSetting(SECURITY_CHECK_IMEI_MD5_ENCRYPT, IMEI_XML_TAG_PRE);
            }

        }
        reportSettingItems();
    }

    /**
     * 存储 imei
     */
    public static void saveImeiToSettings() {
        // 绑定手机
        String imeiMachine = ImeiUtil.getImeiFromSource(true);
        // Unlike updateSettingFile, no validity test or clearing is done; a blank IMEI is simply
        // not saved through ImeiUtil.
        if (!StringUtil.isBlank(imeiMachine)) {
            ImeiUtil.saveImei(imeiMachine);
        }

        FileLog.logInfo(TAG, "SECURITY_CHECK_IMEI_MD5_ENCRYPT" + ": "
                + (IMEI_XML_TAG_PRE + imeiMachine));
        // Runs even when the IMEI is blank, so a null IMEI is hashed as "COMN:null" by string
        // concatenation.
        saveSetting(SECURITY_CHECK_IMEI_MD5_ENCRYPT, IMEI_XML_TAG_PRE + imeiMachine);
        reportSettingItems();
    }

    /**
     * Writes three prefixed fingerprints: the PlatformInfo IMEI under the account key, the model
     * under the model key and Build.DISPLAY under the display key.
     */
    private static void reportSettingItems() {
        saveEncryptedSetting(SECURITY_CHECK_ACCOUNT_MD5_ENCRYPT, getImei(), true);
        saveEncryptedSetting(SECURITY_CHECK_MODEL_MD5_ENCRYPT, getModel(), true);
        saveEncryptedSetting(SECURITY_CHECK_DISPLAY_MD5_ENCRYPT, getDisplayVersion(), true);
    }

    /**
     * encrypt data and save to key
     */
    private static void saveEncryptedSetting(String key, String value, boolean preipm) {
        SettingsStore store = SharedPrefsSettings.getInstance();
        byte[] dataPlain;
        // A null value is hashed as the empty string, or as the prefix alone when preipm is true,
        // so a missing model still gets a fingerprint.
        if (value == null) {
            value = "";
        }
        if (preipm) {
            value = LOGIN_KEY_PREFIX + value;
        }
        try {
            dataPlain = encodeString(value);
            // Checks read this back with getBytes("UTF-8"), so the Base64Util output must survive
            // the String round trip unchanged.
            store.putString(key, new String(dataPlain, "UTF-8"));
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
    }

    private static byte[] encodeString(String data) throws UnsupportedEncodingException {
        return encryptBytes(data.getBytes("UTF-8"));
    }

    /**
     * Pipeline is UTF-8 bytes, then MD5, then EncryptTool (default key), then Base64Util. Checks
     * recompute and compare rather than reverse it, so equal input must give equal output.
     */
    private static byte[] encryptBytes(byte[] data) {
        byte[] dataEncrypt = EncryptTool.encryptBytesWithDefaultKey(Md5Utils.md5Digest(data));
        return Base64Util.encode(dataEncrypt);
    }

    /**
     * IMEI fingerprints use this unprefixed path, matching checkXmlImeiIsValid, which hashes the
     * stored IMEI without LOGIN_KEY_PREFIX.
     */
    private static void saveSetting(String key, String value) {
        saveEncryptedSetting(key, value, false);
    }

    public static boolean isSettingFileValid() {
        TraceLog.log(TAG + "  isSettingFileValid");
        long startTime = System.currentTimeMillis();

        // Starts true, so an exception from any check is logged and the file is still reported
        // valid.
        boolean isValid = true;

        try {
            // Short-circuits left to right: once the stored-IMEI fingerprint check fails, the
            // machine comparison and the model and display checks are skipped.
            if (!checkXmlImeiIsValid()
                    || !checkXmlImeiSameWithMachine()
                    || !checkOtherValuesValid()) {
                isValid = false;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        FileLog.logInfo(TAG, "check setting file cost time = "
                + (System.currentTimeMillis() - startTime));
        TraceLog.log(TAG + "  isSettingFileValid  : " + Boolean.toString(isValid));

        return isValid;
    }

    public static void handleInvalidSettingFile() {
        FileLog.logInfo(TAG, "handleInvalidSettingFile");

        TraceLog.log(TAG + "   handleInvalidSettingFile");
        // Clears first, so the login key is reset even when the machine IMEI is invalid and no new
        // IMEI fingerprint is written; the other fingerprints are rewritten in every case.
        clearSettings();
        TraceLog.log(TAG + "   setLoginKeyExpired");

        String imeiMachinePure = ImeiUtil.getImeiFromSource(true);
        FileLog.logInfo(TAG, "imeiFromMachine : " + imeiMachinePure);

        TraceLog.log(TAG + "   imeiFromMachine : " + imeiMachinePure);

        if (isImeiValid(imeiMachinePure)) {
            FileLog.logInfo(TAG, "Imei Valid ");
            TraceLog.log(TAG + "   isImeiValid   setImeiToXml");
            ImeiUtil.saveImei(imeiMachinePure);

            FileLog.logInfo(TAG, "SECURITY_CHECK_IMEI_MD5_ENCRYPT"
                    + ":" + IMEI_XML_TAG_PRE + imeiMachinePure);
            TraceLog.log(TAG + "   md5EncryptSetXmlValue : "
                    + (IMEI_XML_TAG_PRE + imeiMachinePure));
            FileLog.logInfo(TAG, "   md5EncryptSetXmlValue : "
                    + (IMEI_XML_TAG_PRE + imeiMachinePure));
            saveSetting(SECURITY_CHECK_IMEI_MD5_ENCRYPT, IMEI_XML_TAG_PRE + imeiMachinePure);
        }

        reportSettingItems();
    }

    private static void clearSettings() {
        // Sets the account login key to the prefix alone and stores the same prefix, encrypted
        // with the CryptorUtil key and encoded by TextCodec, under TOUCH_SET_UP.
        AccountApiProvider.getAccount().setLoginKey(LOGIN_KEY_PREFIX);
        String tagSet = TextCodec.encode(EncryptTool.encryptStringToBytes(
                LOGIN_KEY_PREFIX, CryptorUtil.getCryptoKey()));
        SharedPrefsSettings.getInstance()
                .putString("TOUCH_SET_UP", tagSet);
    }

    public static boolean checkXmlImeiIsValid() throws UnsupportedEncodingException {
        FileLog.logInfo(TAG, " checkXmlImeiIsValid");

        TraceLog.log(TAG + "  checkXmlImeiIsValid  ");
        String imeiXmlMd5EncryptBase64 = SharedPrefsSettings.getInstance().getString(
                SECURITY_CHECK_IMEI_MD5_ENCRYPT, DEFAULT_IMEI_MD5_ENCRYPT);
        TraceLog.log(TAG + "  imeiXmlMd5EncryptBase64  : " + imeiXmlMd5EncryptBase64);
        TraceLog.log(TAG + "  imeiXmlMd5EncryptBase64  default : "
                + DEFAULT_IMEI_MD5_ENCRYPT);

        // A missing key yields the default, so a settings file that never had an IMEI fingerprint
        // passes this check.
        if (imeiXmlMd5EncryptBase64.equals(DEFAULT_IMEI_MD5_ENCRYPT)) {

            FileLog.logInfo(TAG,
                    "default imeiXmlMd5EncryptBase64 ，return true ");
            return true;
        }

        FileLog.logInfo(TAG, "imeiXmlMd5EncryptBase64:" + imeiXmlMd5EncryptBase64);

        // The stored Base64 text is compared as UTF-8 bytes against a fresh encoding of the stored
        // IMEI; if that IMEI changed after the fingerprint was written, the bytes differ and the
        // check fails.
        byte[] compareData = imeiXmlMd5EncryptBase64.getBytes("UTF-8");

        String imeiFromXml = ImeiUtil.getImeiFromSource(false);

        TraceLog.log(TAG + "  imeiFromXml : " + imeiFromXml);

        FileLog.logInfo(TAG, " imeiFromXml : " + imeiFromXml);

        byte[] md5Encrypt = encodeString(imeiFromXml);

        FileLog.logInfo(TAG, "md5EncryptBase64(imeiFromXml) :" + md5Encrypt);

        TraceLog.log(TAG + "  compareData : ");

        boolean isValid = compareBytes(compareData, md5Encrypt);

        TraceLog.log(TAG + "check xml valid  compareData :  "
                + Boolean.toString(isValid));

        FileLog.logInfo(TAG, "check xml valid " + isValid);
        return isValid;
    }

    /**
     * @return false in case the imei is differently
     */
    public static boolean checkXmlImeiSameWithMachine() {
        FileLog.logInfo(TAG, "checkXmlImeiSameWithMachine ");

        String imeiFromXml = ImeiUtil.getImeiFromSource(false);
        FileLog.logInfo(TAG, "imeiFromXml  " + imeiFromXml);
        // Either IMEI being invalid counts as a match, so the check fails only when both are valid
        // and differ: stored "COMN:123" with machine 123 passes, with machine 456 fails.
        if (!isImeiValid(imeiFromXml)) {
            FileLog.logInfo(TAG, "read machine imei invalid, return true");
            return true;
        }
        String imeiFromMachine = ImeiUtil.getImeiFromSource(true);
        FileLog.logInfo(TAG, "imeiFromMachine  " + imeiFromMachine);
        if (!isImeiValid(imeiFromMachine)) {
            FileLog.logInfo(TAG, "read machine imei invalid, return true");
            return true;
        }

        boolean isValid = imeiFromXml.equals(IMEI_XML_TAG_PRE + imeiFromMachine);
        FileLog.logInfo(TAG, "xml imei same with machine imei =  " + isValid);
        return isValid;
    }

    private static boolean isImeiValid(String imei) {
        // Rejects null, empty, "0", and "null" in any case, plus the prefix alone, "COMN:0", and
        // "COMN:null" in any case; "0" is matched exactly, so "00" counts as valid.
        if (imei == null || imei.length() <= 0 || imei.equals("0")
                || imei.equalsIgnoreCase("null") || IMEI_XML_TAG_PRE.equals(imei)
                || (IMEI_XML_TAG_PRE + "0").equals(imei)
                || (IMEI_XML_TAG_PRE + "null").equalsIgnoreCase(imei)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkOtherValuesValid() throws UnsupportedEncodingException {

        getImei();
        String modelMachine = getModel();
        String displayMachine = getDisplayVersion();

        SettingsStore settingAccess = SharedPrefsSettings.getInstance();
        // Missing keys read as empty strings, which isSameValue treats as a match.
        String modelSetting = settingAccess.getString(SECURITY_CHECK_MODEL_MD5_ENCRYPT, "");
        String displaySetting = settingAccess.getString(SECURITY_CHECK_DISPLAY_MD5_ENCRYPT, "");

        if (!isSameValue(modelMachine, modelSetting)) {
            FileLog.logInfo(TAG, "model not the same");
            return false;
        }
        if (!isSameValue(displayMachine, displaySetting)) {
            FileLog.logInfo(TAG, "Display not the same");
            return false;
        }

        FileLog.logInfo(TAG, "checkOtherValueValid pass");

        return true;
    }

    public static boolean isSameValue(String plainText, String md5BaseEncrypt)
            throws UnsupportedEncodingException {
        // Blank on either side counts as a match, so an unknown model or an absent stored
        // fingerprint never fails the check.
        if (StringUtil.isBlank(plainText) || StringUtil.isBlank(md5BaseEncrypt)) {
            return true;
        }

        // Adds LOGIN_KEY_PREFIX before hashing to mirror saveEncryptedSetting with preipm true;
        // for model X the hash input is LOGIN_KEY_PREFIX followed by X.
        byte[] encrypted = encodeString(LOGIN_KEY_PREFIX + plainText);
        byte[] src = md5BaseEncrypt.getBytes("UTF-8");

        return compareBytes(encrypted, src);
    }

    private static String getModel() {
        return PlatformInfo.getModel();
    }

    private static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    private static String getImei() {
        return PlatformInfo.getImei();
    }

    /**
     * Byte-by-byte equality: two nulls are equal, one null is not, and different lengths fail
     * before any byte is read.
     */
    private static boolean compareBytes(byte[] src1, byte[] src2) {
        if (src1 == null && src2 == null) {
            return true;
        }
        if (src1 == null || src2 == null) {
            return false;
        }

        if (src1.length != src2.length) {
            return false;
        }

        for (int i = 0; i < src1.length; i++) {
            if (src1[i] != src2[i]) {
                return false;
            }
        }

        return true;
    }
}
