/*
 * Keeps the logged-in account in memory and mirrors its fields into SharedPrefsSettings,
 * encrypting each string before TextCodec encodes it. The single instance is built lazily. Its
 * constructor first moves a legacy plain account entry into encrypted form, then calls
 * restoreFromStorage to refill the fields, and refreshAccount repeats that later. Most setters
 * update the field and write that one entry at once, save writes most entries together, and clear
 * empties them. The login key, refresh key and loginRefreshLocal use CryptorUtil's crypto key; the
 * other strings use EncryptTool's default key.
 */
package account;

import android.text.TextUtils;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.sdk.apps.account.Gender;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.util.TextCodec;

import prefs.SharedPrefsSettings;
import prefs.SettingsStore;

import storage.StorageManager2;

/**
 * 应用帐户信息类
 * 1.此类负责数据的初始化、存储、获取
 * 2.setXXX为数据的赋值操作，同时写入存储
 * 3.getXXX为数据的获取操作
 */
public class AccountInfo2 implements AccountInfoApi {
    // 唯一的数据模型对象
    private static volatile AccountInfo2 instance = null;

    // 应用的登录帐号
    private String loginAccount = null;
    // 登录密钥
    private String loginKey = null;
    // 刷新密钥
    private String loginRefreshKey = null;
    /**
     * Only setLoginRefreshLocal assigns this; reset leaves it unchanged and restoreFromStorage
     * does not read the L_R_L entry, so after a restart it starts as null.
     */
    private String loginRefreshLocal = null;
    // 昵称
    private String nickname = null;
    // 用户unionId
    private String unionId = null;
    // openId
    private String openId = null;
    // access_token
    private String accessToken = null;
    // refresh_token
    private String wxRefreshToken = null;
    // wxCode
    private String wxCode = null;
    // userToken
    private String userToken = null;
    // 头像地址
    private String avatarUrl = null;
    // 登录标志
    private short loginFlag = 0;
    // 帐号类型
    private int topPage = -1;
    // 登录账号类型
    private Gender loginType;
    // 用户uin
    private long uin = 0;

    /**
     * 获取单例
     *
     * @return AccountInfo2的唯一实例
     */
    public static AccountInfo2 getInstance() {
        // Double-checked locking; it relies on the field being volatile so that another thread
        // never sees a partly built instance.
        if (null == instance) {
            synchronized (AccountInfo2.class) {
                if (null == instance) {
                    instance = new AccountInfo2();
                }
            }
        }
        return instance;
    }

    private AccountInfo2() {
        // 将旧的未加密帐号迁移为加密存储
        SettingsStore settings = SharedPrefsSettings.getInstance();
        // A non-empty value here is an account saved in plain text; an empty default means there
        // is nothing to migrate.
        String account = settings.getString("TO_SET_UP", "");
        if (account.length() > 0) {
            //先读取，再保存
            String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(account));

            // Blanking the plain entry makes later constructions skip migration. The encrypted
            // copy must be written before restoreFromStorage, which reads only TO_SET_UP_ENC_BOS.
            settings.putString("TO_SET_UP", "");
            settings.putString("TO_SET_UP_ENC_BOS", str);
        }

        // A false result leaves every field at its reset default, which is what a logged-out state
        // looks like.
        boolean isInitFromSettingOK = restoreFromStorage();
        FileLog.logInfo("AccountInfo", "isInitFromSettingOK=" + isInitFromSettingOK);
    }

    @Override
    public boolean isLogined() {
        // Both values must be non-empty. After reset they are "" rather than null, so an account
        // without a key still counts as logged out.
        if (TextUtils.isEmpty(getAccount()) || TextUtils.isEmpty(getLoginKey())) {
            return false;
        }

        return true;
    }

    @Override
    public String getAccount() {
        return loginAccount;
    }

    @Override
    public String getLoginKey() {
        return loginKey;
    }

    public String getLoginRefreshLocal() {
        return loginRefreshLocal;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public Gender getBindInfo() {
        return loginType;
    }

    public String getUnionId() {
        return unionId;
    }

    @Override
    public int getAccountType() {
        return topPage;
    }

    @Override
    public void setAccount(String account) {
        loginAccount = account;
        //保存
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(account));
        SharedPrefsSettings.getInstance().putString("TO_SET_UP_ENC_BOS", str);
    }

    @Override
    public void setLoginKey(String loginKey) {
        FileLog.logInfo("AccountInfo", "AccountInfo setLoginKey, isEmpty = " + TextUtils.isEmpty(loginKey));
        this.loginKey = loginKey;
        // Uses the crypto key, not the default key. This matches the first decryption attempt in
        // restoreFromStorage.
        String loginKey2 = TextCodec.encode(EncryptTool.encryptStringToBytes(loginKey, CryptorUtil.getCryptoKey()));
        // When encoding fails, the in-memory key has already changed, but nothing is persisted,
        // StorageManager2 is not cleared and no notification is sent.
        if (null == loginKey2) {
            return;
        }
        SharedPrefsSettings.getInstance().putString("TOUCH_SET_UP", loginKey2);
        // An empty key is treated as a logout, so the data held by StorageManager2 is wiped.
        if (TextUtils.isEmpty(loginKey)) {
            StorageManager2.getInstance().clear();
        }
        // The listener gets true for any non-empty key. Because restoreFromStorage calls this
        // method, a successful restore also notifies true.
        LoginStateNotifier.getInstance().notifyLoginState(!TextUtils.isEmpty(loginKey));
    }

    public void setLoginRefreshLocal(String loginRefreshLocal) {
        this.loginRefreshLocal = loginRefreshLocal;
        // Encrypted with the crypto key like the login key; a null encoding skips the write and
        // keeps only the in-memory value.
        String key = TextCodec.encode(EncryptTool.encryptStringToBytes(loginRefreshLocal, CryptorUtil.getCryptoKey()));
        if (null == key) {
            return;
        }
        SharedPrefsSettings.getInstance().putString("L_R_L", key);
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(nickname));
        SharedPrefsSettings.getInstance().putString("L_N_N", str);
    }

    public void setLoginType(Gender loginType) {
        this.loginType = loginType;
        // loginType must be non-null, because getCode is called on it. The code is stored as a
        // plain int, not encrypted.
        SharedPrefsSettings.getInstance().putInt("L_G_INT", loginType.getCode());
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(unionId));
        SharedPrefsSettings.getInstance().putString("L_P_U", str);
    }

    public void setLoginFlag(short loginFlag) {
        // Kept only in memory and never persisted; reset and restoreFromStorage both set it to
        // 0x804.
        this.loginFlag = loginFlag;
    }

    @Override
    public void setAccountType(int accountType) {
        this.topPage = accountType;
        SharedPrefsSettings.getInstance().putInt("TOP_PAGE", accountType);
    }

    @Override
    public void clear() {
        // reset must run before save so that save persists the emptied fields, not the old ones.
        // Login key, account, nickname and tokens all end up stored as encrypted empty strings.
        reset();
        SharedPrefsSettings.getInstance().putBoolean("A_B_D_P_F_I", true);
        SharedPrefsSettings.getInstance().putLong("LOGIN_TIME_MILLIS", 0L);
        save();
    }

    @Override
    public void refreshAccount() {
        // Rereads storage into the fields. If no account and key are found, the fields stay at
        // their reset values.
        boolean ok = restoreFromStorage();
        FileLog.logInfo("AccountInfo", "refreshAccount restore=" + ok);
    }

    @Override
    public void logout() {
        // Only the key fields are cleared. The account, nickname, tokens and REFRESH_TOUCH_SET_UP
        // stay stored, and unlike setLoginKey("") this neither clears StorageManager2 nor notifies
        // listeners.
        loginKey = "";
        loginRefreshKey = "";
        // Persists an encrypted empty key so that isLogined stays false after a later restore. If
        // encoding returns null, only memory is cleared.
        String loginKey2 = TextCodec.encode(EncryptTool.encryptStringToBytes("", CryptorUtil.getCryptoKey()));
        if (null == loginKey2) {
            return;
        }
        SharedPrefsSettings.getInstance().putString("TOUCH_SET_UP", loginKey2);
    }

    /**
     * 保存数据，也就是写持久化存储
     *
     * @return 是否保存成功
     */
    @Override
    public boolean save() {
        // The login key is encoded first, and a null result aborts before any write, so storage is
        // never half updated. Neither refresh key is written here.
        String key = TextCodec.encode(EncryptTool.encryptStringToBytes(getLoginKey(), CryptorUtil.getCryptoKey()));
        if (null == key) {
            return false;
        }
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(loginAccount));
        String loginNickname = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(nickname));
        String loginUnionId = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(unionId));
        String loginOpenId = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(openId));
        String loginAccessToken = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(accessToken));
        String loginWxRefreshToken = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(wxRefreshToken));
        String loginWxCode = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(wxCode));
        String loginUserToken = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(userToken));
        String loginAvatarUrl = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(avatarUrl));
        SettingsStore settings = SharedPrefsSettings.getInstance();
        settings.putString("TO_SET_UP_ENC_BOS", str);
        settings.putString("TOUCH_SET_UP", key);
        settings.putInt("TOP_PAGE", topPage);
        settings.putString("L_N_N", loginNickname);
        // Throws if loginType is null; reset and restoreFromStorage always leave it set.
        settings.putInt("L_G_INT", loginType.getCode());
        settings.putString("L_P_U", loginUnionId);
        settings.putString("L_O_P_I_D", loginOpenId);
        settings.putString("L_A_C_T_O_N", loginAccessToken);
        settings.putString("L_W_X_R_S_C_T_O_N", loginWxRefreshToken);
        settings.putString("L_W_X_C_O_D_E", loginWxCode);
        settings.putString("L_U_T_O_K", loginUserToken);
        settings.putString("L_A_V_U", loginAvatarUrl);
        settings.putLong("L_UIN", uin);

        return true;
    }

    /**
     * 从存储中恢复数据
     *
     * @return true为成功，false为失败
     */
    private boolean restoreFromStorage() {
        // Clears every field first, so that a failed restore cannot leave values from an earlier
        // session behind.
        reset();

        SettingsStore settings = SharedPrefsSettings.getInstance();
        String phoneNum = settings.getString("TO_SET_UP_ENC_BOS", "");
        String account = null;
        if (phoneNum.length() > 0) {
            account = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(phoneNum));
        }

        int type = settings.getInt("TOP_PAGE", -1);

        // Both keys are read only with the privacy consent; without it loginKey stays empty and
        // restore returns false. Each key is tried with the crypt key first, then with the default
        // key if the result is blank.
        boolean isTryImeiKey = PrivacyDialogActivity.hasAllowed();
        String loginKey = "";
        // The bytes are decoded once and reused for both decryption attempts below.
        byte[] rawLoginKey = TextCodec.decode(settings.getString("TOUCH_SET_UP", ""));
        if (isTryImeiKey) {
            String imeiKey = EncryptTool.decryptBytesToString(rawLoginKey, CryptorUtil.getCryptoKey());
            FileLog.logInfo("AccountInfo", "decrypt loginKey with subKeyFromImei");
            if (StringUtil.isBlank(imeiKey)) {//再尝试默认key解密一次
                imeiKey = EncryptTool.decryptBytesToStringWithDefaultKey(rawLoginKey);
            }

            loginKey = imeiKey;
        }


        String loginRefreshKey = "";
        if (isTryImeiKey) {
            byte[] rawLoginRefreshKey = TextCodec.decode(settings.getString("REFRESH_TOUCH_SET_UP", ""));
            String decryUseImei = EncryptTool.decryptBytesToString(rawLoginRefreshKey, CryptorUtil.getCryptoKey());
            if (StringUtil.isBlank(decryUseImei)) {//再尝试用默认key解密一次
                decryUseImei = EncryptTool.decryptBytesToStringWithDefaultKey(rawLoginRefreshKey);
            }
            loginRefreshKey = decryUseImei;
        }


        // These fields use only the default key, and they are read even when the method later
        // returns false; in that case they are discarded.
        String nickname = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_N_N", "")));
        int loginType = settings.getInt("L_G_INT", Gender.UNKNOWN.getCode());

        String unionId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_P_U", "")));
        String openId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_O_P_I_D", "")));

        String accessToken = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode((settings.getString("L_A_C_T_O_N", ""))));
        String wxRefreshToken = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode((settings.getString("L_W_X_R_S_C_T_O_N", ""))));
        String wxCode = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_W_X_C_O_D_E", "")));
        String userToken = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_U_T_O_K", "")));
        String avatarUrl = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(settings.getString("L_A_V_U", "")));
        long uin = settings.getLong("L_UIN", 0L);
        // Matches the value reset sets; the flag has no stored form to restore.
        setLoginFlag((short) 0x804);

        // Example: an account is stored, but privacy consent is missing, so loginKey is "" and the
        // method returns false with all fields reset.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(loginKey)) {
            return false;
        }

        FileLog.logInfo("AccountInfo", "loginedAccount restored, loginKey restored");

        // Runs before setAccount, so the listener notified inside setLoginKey still sees
        // loginAccount as "". The setter also rewrites the key under the crypto key, which
        // converts a key that only decrypted with the default key.
        setLoginKey(loginKey);
        // An empty refresh key is ignored by this setter, so the field keeps the "" from reset.
        setLoginRefreshKey2(loginRefreshKey);

        // Each setter below assigns the field and also writes the value back to storage,
        // re-encrypting it.
        setAccount(account);
        setAccountType(type);
        setNickname(nickname);
        setLoginType(Gender.fromCode(loginType));
        setUnionId(unionId);
        setOpenId(openId);
        setSecret(accessToken);
        setWxRefreshToken(wxRefreshToken);
        setSecondaryId(wxCode);
        setUserToken(userToken);
        setAvatarUrl(avatarUrl);
        setUin(uin);

        return true;
    }

    /**
     * 重置登录相关的信息
     */
    private void reset() {
        loginAccount = "";
        loginKey = "";
        loginRefreshKey = "";
        unionId = "";
        nickname = "";
        // Same flag value that restoreFromStorage applies.
        loginFlag = (short) 0x804;
        topPage = -1;
        loginType = Gender.UNKNOWN;
        this.openId = "";
        this.accessToken = "";
        this.wxRefreshToken = "";
        this.wxCode = "";
        this.userToken = "";
        this.avatarUrl = "";
        uin = 0;
    }

    /**
     * 将帐户数据转换为协议类型的数据
     *
     * @return 帐户信息的协议类型
     */
    @Override
    public protocol.AccountInfo2 toProto() {
        protocol.AccountInfo2 account = new protocol.AccountInfo2();
        account.accountType = topPage;

        // loginAccount is null only if setAccount(null) was called; otherwise the proto field gets
        // the "" or the stored account.
        if (loginAccount != null) {
            account.account = loginAccount;
        }

        // syncedText comes from ConfigFacade, not from account state, so it is read fresh on every
        // call.
        account.syncedText = ConfigFacade.getSyncedText();
        account.loginKey = loginKey;
        account.flags = loginFlag;
        account.loginRefreshKey = loginRefreshKey;

        return account;
    }

    @Override
    public String getLoginRefreshKey() {
        // Only the emptiness of the key is logged, never its value.
        FileLog.logInfo("AccountInfo", "getLoginKeyRefresh() isEmpty = " + TextUtils.isEmpty(loginRefreshKey));
        return loginRefreshKey;
    }

    @Override
    public void setLoginRefreshKey2(String loginRefreshKey) {
        FileLog.logInfo("AccountInfo", "setLoginRefreshKey() isEmpty = " + TextUtils.isEmpty(loginRefreshKey));
        // Empty input returns early, so this setter cannot clear a stored refresh key. Only logout
        // and reset blank the field in memory.
        if (TextUtils.isEmpty(loginRefreshKey)) {//传递的是空，不保存
            return;
        }
        this.loginRefreshKey = loginRefreshKey;
        String key = TextCodec.encode(EncryptTool.encryptStringToBytes(loginRefreshKey, CryptorUtil.getCryptoKey()));
        if (null == key) {
            return;
        }
        SharedPrefsSettings.getInstance().putString("REFRESH_TOUCH_SET_UP", key);
    }

    @Override
    public void setOpenId(String openId) {
        this.openId = openId;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(openId));
        SharedPrefsSettings.getInstance().putString("L_O_P_I_D", str);
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public void setSecret(String accessToken) {
        // Logs only whether the token is empty, never its value. The token is stored under
        // L_A_C_T_O_N with the default key.
        FileLog.logInfo("AccountInfo", "accessToken isEmpty:" + TextUtils.isEmpty(accessToken));
        this.accessToken = accessToken;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(accessToken));
        SharedPrefsSettings.getInstance().putString("L_A_C_T_O_N", str);
    }

    @Override
    public String getSecret() {
        FileLog.logInfo("AccountInfo", "accessToken isEmpty:" + TextUtils.isEmpty(accessToken));
        return accessToken;
    }

    @Override
    public void setWxRefreshToken(String refreshToken) {
        wxRefreshToken = refreshToken;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(refreshToken));
        SharedPrefsSettings.getInstance().putString("L_W_X_R_S_C_T_O_N", str);
    }

    @Override
    public String getWxRefreshToken() {
        return wxRefreshToken;
    }

    @Override
    public void setSecondaryId(String code) {
        // The value passed in is kept in wxCode and stored under L_W_X_C_O_D_E.
        wxCode = code;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(code));
        SharedPrefsSettings.getInstance().putString("L_W_X_C_O_D_E", str);
    }

    @Override
    public String getSecondaryId() {
        return wxCode;
    }

    @Override
    public void setUserToken(String userToken) {
        this.userToken = userToken;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(userToken));
        SharedPrefsSettings.getInstance().putString("L_U_T_O_K", str);
    }

    @Override
    public String getUserToken() {
        return userToken;
    }

    @Override
    public void setAvatarUrl(String url) {
        avatarUrl = url;
        String str = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(url));
        SharedPrefsSettings.getInstance().putString("L_A_V_U", str);
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public void setUin(long uin) {
        // The uin itself is logged and stored as an unencrypted long.
        FileLog.logInfo("AccountInfo", "uin : " + Long.toString(uin));
        this.uin = uin;
        SharedPrefsSettings.getInstance().putLong("L_UIN", uin);
    }

    @Override
    public long getUin() {
        return uin;
    }
}
