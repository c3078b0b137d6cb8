/*
 * Stores two account values, a login key and an open id, in shared preferences under separate
 * keys. Saving UTF-8 encodes each value, encrypts it with EncryptTool's default key and turns the
 * bytes into text with TextCodec. Loading runs the same steps in reverse. A value that is missing,
 * cannot be decoded or cannot be decrypted loads as an empty string, which isLoggedIn treats as
 * logged out.
 */
package app.jalterio;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util.TextCodec;
import prefs.SharedPrefsSettings;

import java.io.UnsupportedEncodingException;

/**
 * 微信名片账户凭证工具类
 */
public class JalteRioAccount {

    /**
     * Returns an empty string, never null, at the first failing step, so callers such as
     * JalteRioManager can call isEmpty() on the result directly.
     */
    public static String loadLoginKey() {
        String loginkey = "";
        String code = SharedPrefsSettings.getInstance().getString("W_A_L", "");
        if (TextUtils.isEmpty(code)) {
            return loginkey;
        }
        byte[] decode = TextCodec.decode(code);
        if (decode == null) {
            return loginkey;
        }

        byte[] loginkeyJCE = EncryptTool.decryptBytesWithDefaultKey(decode);
        if (loginkeyJCE == null) {
            return loginkey;
        }
        try {
            loginkey = new String(loginkeyJCE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return loginkey;
    }

    public static void saveLoginKey(String loginkey) {
        // A null key is ignored and the stored value is left as it was; the log line records only
        // whether the key is empty.
        if (loginkey == null) {
            return;
        }
        FileLog.logInfo("JalteRioAccount", "setLoginKey :" + !loginkey.isEmpty());
        byte[] loginkeyJCE = null;
        try {
            loginkeyJCE = EncryptTool.encryptBytesWithDefaultKey(loginkey.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String code = TextCodec.encode(loginkeyJCE);
        SharedPrefsSettings.getInstance().putString("W_A_L", code);
    }

    /**
     * Mirrors loadLoginKey for the open id, under its own preference key.
     */
    public static String loadOpenId() {
        String openid = "";
        String code = SharedPrefsSettings.getInstance().getString("O_A_W", "");
        if (TextUtils.isEmpty(code)) {
            return openid;
        }
        byte[] open = TextCodec.decode(code);
        if (open == null) {
            return openid;
        }

        byte[] openidJCE = EncryptTool.decryptBytesWithDefaultKey(open);
        if (openidJCE == null) {
            return openid;
        }
        try {
            openid = new String(openidJCE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return openid;
    }

    public static void saveOpenId(String id) {
        // Mirrors saveLoginKey: a null id is ignored.
        if (id == null) {
            return;
        }
        FileLog.logInfo("JalteRioAccount", "setOpenId :" + id);
        byte[] openJCE = null;
        try {
            openJCE = EncryptTool.encryptBytesWithDefaultKey(id.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String code = TextCodec.encode(openJCE);
        SharedPrefsSettings.getInstance().putString("O_A_W", code);
    }

    /**
     * 是否已登录微信名片
     */
    public static boolean isLoggedIn() {
        // Both values must load as non-empty strings; the log names the first one found empty.
        if (TextUtils.isEmpty(loadLoginKey())) {
            FileLog.logError("JalteRioAccount", "loginkey null");
            return false;
        }
        if (TextUtils.isEmpty(loadOpenId())) {
            FileLog.logError("JalteRioAccount", "openid null");
            return false;
        }
        return true;
    }

    /**
     * 清除凭证
     */
    public static void clearCredentials() {
        // Passes empty strings through the normal save path instead of removing the preference
        // entries.
        saveOpenId("");
        saveLoginKey("");
    }
}
