/*
 * Persists one patch description between runs in SharedPrefsSettings and rebuilds it later. The
 * four string fields pass through savePatchField and loadPatchField, which encode with
 * EncryptTool's default key and CodecUtils, while the numeric fields are stored as plain long and
 * int values. clearConfig resets every key, after which loadConfig yields empty strings and zeros.
 */
package app.patch;

import android.text.TextUtils;

import app.util.CodecUtils;
import com.tencent.belnonor.apps.tinker.galrodor.GalroDorTinkerEnableObsv;
import com.tencent.wscl.wslib.platform.EncryptTool;
import prefs.SharedPrefsSettings;

public class PatchConfig {

    public void saveConfig(final GalroDorTinkerEnableObsv.EnableInfo enableInfo) {
        if (enableInfo == null) {
            return;
        }

        // A string that encodes to empty is skipped, so whatever value was stored before stays in
        // place instead of being blanked.
        savePatchField("TINKER_URL", enableInfo.url);
        savePatchField("TINKER_MD5", enableInfo.extra);
        savePatchField("TINKER_VERSION", enableInfo.version);
        savePatchField("TINKER_TINKER_ID", enableInfo.tinkerId);

        // Keys do not follow the field names: expireTime is kept under TINKER_SIZE, downloadFlag
        // under TINKER_NAME, retryCount under TINKER_NET_TYPE and enableFlag under TINKER_TYPE,
        // and loadConfig reads back the same pairs.
        SharedPrefsSettings.getInstance().putLong("TINKER_SIZE", enableInfo.expireTime);
        SharedPrefsSettings.getInstance().putInt("TINKER_NAME", enableInfo.downloadFlag);
        SharedPrefsSettings.getInstance().putInt("TINKER_NET_TYPE", enableInfo.retryCount);
        SharedPrefsSettings.getInstance().putInt("TINKER_TYPE", enableInfo.enableFlag);
    }

    public GalroDorTinkerEnableObsv.EnableInfo loadConfig() {

        // A new object is built on every call, so missing keys give empty strings and zeros, never
        // a null result.
        GalroDorTinkerEnableObsv.EnableInfo enableInfo = new GalroDorTinkerEnableObsv.EnableInfo();
        enableInfo.url = loadPatchField("TINKER_URL");
        enableInfo.extra = loadPatchField("TINKER_MD5");
        enableInfo.version = loadPatchField("TINKER_VERSION");
        enableInfo.tinkerId = loadPatchField("TINKER_TINKER_ID");

        enableInfo.expireTime = SharedPrefsSettings.getInstance().getLong("TINKER_SIZE", 0L);
        enableInfo.downloadFlag = SharedPrefsSettings.getInstance().getInt("TINKER_NAME", 0);
        enableInfo.retryCount = SharedPrefsSettings.getInstance().getInt("TINKER_NET_TYPE", 0);
        enableInfo.enableFlag = SharedPrefsSettings.getInstance().getInt("TINKER_TYPE", 0);

        return enableInfo;
    }

    /**
     * Keys are overwritten with empty and zero values rather than removed; loadPatchField then
     * returns an empty string without decoding.
     */
    public void clearConfig() {
        SharedPrefsSettings.getInstance().putString("TINKER_URL", "");
        SharedPrefsSettings.getInstance().putString("TINKER_MD5", "");
        SharedPrefsSettings.getInstance().putString("TINKER_VERSION", "");
        SharedPrefsSettings.getInstance().putString("TINKER_TINKER_ID", "");

        SharedPrefsSettings.getInstance().putLong("TINKER_SIZE", 0L);
        SharedPrefsSettings.getInstance().putInt("TINKER_NAME", 0);
        SharedPrefsSettings.getInstance().putInt("TINKER_NET_TYPE", 0);
        SharedPrefsSettings.getInstance().putInt("TINKER_TYPE", 0);
    }

    private void savePatchField(final String key, String value) {
        // The value is encrypted with EncryptTool's default key and the bytes are turned into a
        // string by CodecUtils; loadPatchField applies the reverse steps in reverse order.
        String encodedValue = CodecUtils.decryptBytesToString(EncryptTool
                .encryptStringWithDefaultKey(value));

        if (TextUtils.isEmpty(encodedValue)) {
            return;
        }

        SharedPrefsSettings.getInstance().putString(key, encodedValue);
    }

    /**
     * Reverses savePatchField: the stored string goes through CodecUtils.encryptToBytes and then
     * EncryptTool's default-key decryption, and an empty stored value short-cuts to "".
     */
    private String loadPatchField(final String key) {
        String encodedValue = SharedPrefsSettings.getInstance().getString(key, "");
        if (TextUtils.isEmpty(encodedValue)) {
            return "";
        }
        return EncryptTool.decryptBytesToStringWithDefaultKey(
                CodecUtils.encryptToBytes(encodedValue));
    }
}
