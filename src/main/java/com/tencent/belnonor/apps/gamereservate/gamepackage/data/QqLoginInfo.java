/*
 * Holds the six string fields of a qq login and persists them in SharedPrefsSettings, each
 * encrypted with EncryptTool's default key and then encoded to text by TextCodec. saveToPrefs and
 * loadFromPrefs handle the fields in the same order, and loading first checks the stored
 * last-login time against GameAccountManager.EXPIRE_MILLIS. reset blanks the fields and the stored
 * values together, so GameLoginSession.setQqInfo(null) also clears storage.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import android.text.TextUtils;

import app.util.TextCodec;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import prefs.SharedPrefsSettings;

public class QqLoginInfo {
    public String uin;
    public String nickName;
    public String avatarUrl;
    public String unionId;
    public String loginKey;
    public String recycleKey;
    
    /**
     * Uses empty strings rather than null, so isComplete turns false and toString prints no null
     * text.
     */
    public void reset() {
        uin = "";
        nickName = "";
        avatarUrl = "";
        unionId = "";
        loginKey = "";
        recycleKey = "";
        
        clearPrefs();
    }
    
    /**
     * Only union id, login key and recycle key decide completeness; TextUtils.isEmpty treats null
     * and empty alike.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(recycleKey);
    }
    
    /**
     * Each field is encrypted, then encoded, then stored; loadFromPrefs reverses this as read,
     * decode, decrypt.
     */
    public void saveToPrefs() {
        // save
        String value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(uin));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(nickName));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(avatarUrl));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(unionId));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(loginKey));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(recycleKey));
        SharedPrefsSettings.getInstance().putString("", value);
    }
    
    /**
     * A missing last-login time reads as 0, making the elapsed value the full current epoch
     * milliseconds. Past the limit the stored values are blanked and the time reset to 0, while
     * the in-memory fields keep their previous values. No exception is caught here, unlike
     * readWxLogin, so a decode or decrypt failure reaches GameLoginSession.loadState.
     */
    public void loadFromPrefs() {
        long lastLoginDate = SharedPrefsSettings.getInstance().getLong("", 0);
        if (System.currentTimeMillis() - lastLoginDate > GameAccountManager.EXPIRE_MILLIS) {
            clearPrefs();
            SharedPrefsSettings.getInstance().putLong("", 0);
        } else {
            uin = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
            nickName = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
            avatarUrl = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
            unionId = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
            loginKey = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
            recycleKey = EncryptTool
                    .decryptBytesToStringWithDefaultKey(TextCodec
                            .decode(SharedPrefsSettings.getInstance().getString("", "")));
        }
    }
    
    /**
     * Overwrites each stored qq value with an empty string and leaves the last-login time as it
     * is.
     */
    private void clearPrefs() {
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
    }
    
    /**
     * Joins the fields with no separators.
     */
    @Override
    public String toString() {
        return "" + uin + ""
        + nickName + "" + avatarUrl + ""
        + unionId + "" + loginKey + "" + recycleKey;
    }
}
