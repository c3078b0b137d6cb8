/*
 * Keeps the current login type plus one qq and one wx login record, and moves them to and from
 * SharedPrefsSettings. loadState reads the type, then lets QqLoginInfo load itself and decodes the
 * wx fields here; saveState writes the type, then the qq record through its own saveToPrefs and
 * the wx record through writeWxLogin. Each stored string is encrypted with EncryptTool's default
 * key and then turned to text by TextCodec.encode, and reading undoes these steps in reverse. Both
 * loaders drop stored data once the saved last-login time is older than
 * GameAccountManager.EXPIRE_MILLIS.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import android.util.Log;

import app.util.TextCodec;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import prefs.SharedPrefsSettings;

/**
 * QQ和微信的登录信息
 *
 */
public class GameLoginSession {
    /**
     * Selects which record toString and GamePackageConverter.buildLoginResult use: 1 for the qq
     * record, 2 for the wx record, and any other value for neither.
     */
    public int loginType;
    String logTag = GameLoginSession.class.getSimpleName();
    
    // 保存QQ的登录信息
    private QqLoginInfo qqInfo = new QqLoginInfo();
    
    public QqLoginInfo getQqInfo() {
        return qqInfo;
    }
    
    /**
     * Null keeps the existing object but resets it, which also blanks its stored prefs; a non-null
     * argument only replaces the reference, and nothing is written until saveState runs.
     */
    public void setQqInfo(QqLoginInfo qqInfo) {
        if (qqInfo == null) {
            this.qqInfo.reset();
        } else {
            this.qqInfo = qqInfo;
        }
    }
    
    // 保存微信的登录信息
    private WxLoginInfo wxInfo = new WxLoginInfo();
    
    public WxLoginInfo getWxInfo() {
        return wxInfo;
    }
    
    /**
     * Null resets the current wx record in place and blanks its stored keys through
     * clearLoginPrefs, since WxLoginInfo.reset leaves prefs alone; otherwise only the reference
     * changes.
     */
    public void setWxInfo(WxLoginInfo wxInfo) {
        if (wxInfo == null) {
            this.wxInfo.reset();
            clearLoginPrefs();
        } else {
            this.wxInfo = wxInfo;
        }
    }
    
    /**
     * 从SharePreference读取登录状态
     */
    public void loadState() {
        // 先读取登录方式
        loginType = SharedPrefsSettings.getInstance().getInt("", 0);
        
        // 依次读取QQ和微信的登录信息
        qqInfo.loadFromPrefs();
        // WxLoginInfo has no persistence methods, so its fields are filled by readWxLogin in this
        // class.
        readWxLogin(wxInfo);
        FileLog.logInfoByObject(this, "" + "type=" + loginType + "" + qqInfo + "" + wxInfo);
    }

    /**
     * Overwrites each stored wx value with an empty string rather than removing the key.
     */
    private void clearLoginPrefs() {
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        SharedPrefsSettings.getInstance().putString("", "");
        // 昵称和头像Url
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_NICKNAME", "");
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_AVATER_URL", "");
        // unionId、uin、loginKey、recycleKey
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_UNION_ID", "");
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_UIN", "");
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_LOGINKEY", "");
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_WXRECYCLELOGINKEY", "");
    }

    /**
     * A missing last-login time reads as 0, making the elapsed value equal the current epoch
     * milliseconds. Past the limit, the stored values are blanked and the time reset to 0, while
     * wxInfo keeps whatever it held. Otherwise each field is read as text, turned to bytes by
     * TextCodec.decode and decrypted. Any exception is caught and logged, so a failure part way
     * leaves earlier fields filled and later ones unchanged.
     */
    private void readWxLogin(WxLoginInfo wxInfo) {
        try {
            long lastLoginDate = SharedPrefsSettings.getInstance().getLong("", 0);
            if (System.currentTimeMillis() - lastLoginDate > GameAccountManager.EXPIRE_MILLIS) {
                clearLoginPrefs();
                SharedPrefsSettings.getInstance().putLong("", 0);
            } else {
                wxInfo.qqOpenId = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("", "")));
                wxInfo.qqAccessToken = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("", "")));
                wxInfo.wxAccessToken = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("", "")));
                // 读取nickName、Url
                wxInfo.wxNickName = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_NICKNAME", "")));
                wxInfo.wxAvatarUrl = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_AVATER_URL", "")));
                // 读取unionID
                wxInfo.wxUnionId = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_UNION_ID", "")));
                // nullToEmpty plus the blank check leave uin untouched when nothing was decoded;
                // non-numeric text makes Long.valueOf throw, and the outer catch then skips
                // loginKey and wxRecycleKey.
                String uinString = StringUtil.nullToEmpty(EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_UIN", ""))));
                if (!StringUtil.isBlank(uinString)) {
                    wxInfo.uin = Long.valueOf(uinString);
                }
                // 读取loginKey、recycleKey
                wxInfo.loginKey = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_LOGINKEY", "")));
                wxInfo.wxRecycleKey = EncryptTool
                        .decryptBytesToStringWithDefaultKey(TextCodec
                                .decode(SharedPrefsSettings.getInstance().getString("KEY_GAME_LOGIN_WXRECYCLELOGINKEY", "")));
                // The three tokens are logged only as *** or null, so the line shows whether each
                // is present.
                final String msg = "" + (wxInfo.qqOpenId == null ? null : "***") + ""
                        + (wxInfo.qqAccessToken == null ? null : "***") + " wxAccessToken=" + (wxInfo.wxAccessToken == null ? null : "***")
                        + "wxNickName =" + wxInfo.wxNickName
                        + "wxAvatarUrl =" + wxInfo.wxAvatarUrl
                        + "" + wxInfo.wxUnionId
                        + "" + wxInfo.uin;
                Log.i(logTag, "" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(logTag, "message " + e.getMessage());
        }
    }

    /**
     * 保存登录状态
     */
    public void saveState() {
        // 先保存登录方式
        SharedPrefsSettings.getInstance().putInt("", loginType);

        // 依次保存QQ和微信的登录信息
        saveQqLogin();
        saveWxLogin();
    }
    
    /**
     * Writes the qq record through its own saveToPrefs; the other branch installs an empty record
     * whose reset also blanks the stored qq values.
     */
    private void saveQqLogin() {
        if (qqInfo != null) {
            qqInfo.saveToPrefs();
        } else {
            qqInfo = new QqLoginInfo();
            qqInfo.reset();
        }
    }
    
    /**
     * Same pattern for wx: a present record is written field by field, otherwise an empty record
     * replaces it and the stored wx keys are blanked.
     */
    private void saveWxLogin() {
        if (wxInfo != null) {
            writeWxLogin(wxInfo);
        } else {
            wxInfo = new WxLoginInfo();
            wxInfo.reset();
            clearLoginPrefs();
        }
    }

    /**
     * Encrypts each field with the default key, encodes the bytes with TextCodec and stores the
     * text, in the same order readWxLogin reads them. uin goes through String.valueOf, so a uin of
     * 0 is stored as the text 0 and read back as 0.
     */
    private void writeWxLogin(WxLoginInfo info) {
        if (info == null) {
            return;
        }
        // save
        String value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.qqOpenId));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.qqAccessToken));
        SharedPrefsSettings.getInstance().putString("", value);
        
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.wxAccessToken));
        SharedPrefsSettings.getInstance().putString("", value);

        // 保存nickName、Url
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.wxNickName));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_NICKNAME", value);

        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.wxAvatarUrl));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_AVATER_URL", value);

        // 保存unionID
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(info.wxUnionId));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_UNION_ID", value);

        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(String.valueOf(info.uin)));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_UIN", value);

        // 保存loginKey、recycleKey
        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(String.valueOf(info.loginKey)));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_LOGINKEY", value);

        value = TextCodec
                .encode(EncryptTool
                .encryptStringWithDefaultKey(String.valueOf(info.wxRecycleKey)));
        SharedPrefsSettings.getInstance().putString("KEY_GAME_LOGIN_WXRECYCLELOGINKEY", value);
    }

    /**
     * True only when unionId, loginKey and recycleKey are all non-empty; uin and nickName are not
     * checked.
     */
    public boolean isQqLoggedIn() {
        return qqInfo != null && qqInfo.isComplete();
    }

    /**
     * Requires both access tokens, nickname, union id and loginKey to be non-empty; openId, avatar
     * url, uin and recycle key are not checked.
     */
    public boolean isWxLoggedIn() {
        return wxInfo != null && wxInfo.isComplete();
    }
    
    /**
     * Returns the record chosen by loginType, or null for any other type, so concatenating a
     * type-0 session yields the text null.
     */
    @Override
    public String toString() {
        if (loginType == 1) {
            return "" + qqInfo;
        } else if (loginType == 2) {
            return "" + wxInfo;
        }
        return null;
    }


}
