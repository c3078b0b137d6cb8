/*
 * Keeps the health feature's login state in one lazily created, process-wide instance. That state
 * is a WxLoginInfo record, read from encrypted preferences or, for shared account type 7, built
 * from AccountApiProvider, plus a GarvoNor session that only GoldExchange.exchangeAccount
 * supplies. checkAndLogin picks a path from whether the session is valid and from the shared
 * account's login state and type, and the paths report through one LoginCallback. Each stored
 * string is encrypted with EncryptTool's default key and then TextCodec-encoded, and is read back
 * by decoding and then decrypting. Login-info reads and writes and session saves lock on the class
 * object, while logout wipes memory, these preferences and state held by several other managers.
 */
package com.tencent.belnonor.apps.health;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import com.tencent.qqpim.apps.health.news.ReadCountHelper;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import account.AccountInfoApi;
import login.LoginHelper;
import callback.ActivityCallback;
import app.util.TextCodec;
import app.report2.SoftUseUploadController;
import garvonor.GarvoNor;
import garvonor.GoldExchange;
import belvinix.GoldManager;
import health.steps.StepCounter;
import healthsync.Interceptor;
import healthsync.InterceptorChain;
import healthsync.LocalAccountInterceptor;
import healthsync.ServerBindInterceptor;
import login.WechatLoginTask;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康管理的登录信息管理
 *
 */
public class HealthLoginManager {

    /**
     * volatile is what makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static HealthLoginManager instance = null;

    /**
     * Cached login record, null before the first set and after clearLoginInfo. getLoginInfo trusts
     * it only while WxLoginInfo.isComplete returns true, and otherwise reloads.
     */
    private WxLoginInfo loginInfo;
    /**
     * Assigned only when an exchange ends with code 0 and reset by clearSession. While it is null,
     * loadSession rebuilds an object from the two session preferences instead.
     */
    private GarvoNor session;

    private HealthLoginManager() {

    }

    public static HealthLoginManager getInstance() {
        if (instance == null) {
            synchronized (HealthLoginManager.class) {
                if (instance == null) {
                    instance = new HealthLoginManager();
                }
            }
        }
        return instance;
    }

    public void setLoginInfo(WxLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Tries these in order: the cached record if complete; then a fresh load from preferences,
     * which replaces the cache even when incomplete; then, for shared account type 7, a record
     * built from the account API, also cached; otherwise a new empty WxLoginInfo that is not
     * cached. Returning an empty object instead of null lets callers such as login call isComplete
     * directly.
     */
    public WxLoginInfo getLoginInfo() {
        synchronized (HealthLoginManager.class) {
            if (loginInfo != null && loginInfo.isComplete()) {
                return loginInfo;
            } else {
                WxLoginInfo tmp = loadLoginInfo();
                if (tmp.isComplete()) {
                    return tmp;
                } else {
                    if (AccountApiProvider.getAccount().getAccountType() == 7) {
                        return loadLoginInfoFromGame();
                    }else{
                        return new WxLoginInfo();
                    }
                }
            }
        }
    }

    public AccountInfoApi getGameAccount(){
        return AccountApiProvider.getAccount();
    }

    /**
     * Four branches. A valid session reports success at once. A logged-in shared account of type 7
     * refreshes the cached login info and exchanges for a session. Any other logged-in type goes
     * through loginWithGamePackage, which also exchanges. With no logged-in account, LoginHelper
     * runs its login flow, and its callback repeats the two logged-in branches on the account
     * state as it then stands.
     */
    public void checkAndLogin(Context context, final LoginCallback callback) {
        FileLog.logInfo(toString(), "checkAndLogin");
        if (getInstance().isLoggedIn()) {
            SoftUseUploadController.reportCount(35507, false);
            SoftUseUploadController.reportCount(35511, false);
            callback.onResult(true);
            return;
        } else if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 7) {
            // The return value is dropped; the call is made for its side effect of replacing the
            // cached loginInfo with the stored record before the exchange.
            loadLoginInfo();
            exchangeAccount(new GoldExchange.ExchangeCallback() {
                @Override
                public void onExchange(int code, GarvoNor account) {
                    // Code 0 is success; 2 and every other code are failure. For code 2,
                    // exchangeAccount has already run logout before this callback is reached.
                    switch (code) {
                        case 0:
                            callback.onResult(true);
                            break;
                        case 2:
                            callback.onResult(false);
                            break;
                        default:
                            callback.onResult(false);
                    }
                }
            });
        } else if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() != 7) {
            loginWithGamePackage(new GameAccountManager.LoginResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        SoftUseUploadController.reportCount(35511, false);
                        SoftUseUploadController.reportCount(35675, false);
                        callback.onResult(true);
                    } else {
                        SoftUseUploadController.reportCount(35676, false);
                        callback.onResult(false);
                    }
                }
            });
        } else {
            LoginHelper.getInstance().login(null, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // Account state is read again here rather than reused from the outer checks,
                    // so the branches act on the state the login flow left behind.
                    if (AccountApiProvider.getAccount().isLogined()) {
                        if (AccountApiProvider.getAccount().getAccountType() == 7) {
                            loadLoginInfo();
                            exchangeAccount(new GoldExchange.ExchangeCallback() {
                                @Override
                                public void onExchange(int code, GarvoNor account) {
                                    switch (code) {
                                        case 0:
                                            callback.onResult(true);
                                            break;
                                        case 2:
                                            callback.onResult(false);
                                            break;
                                        default:
                                            callback.onResult(false);
                                    }
                                }
                            });
                        } else {
                            loginWithGamePackage(new GameAccountManager.LoginResultListener() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        SoftUseUploadController.reportCount(35511, false);
                                        SoftUseUploadController.reportCount(35675, false);
                                        callback.onResult(true);
                                    } else {
                                        SoftUseUploadController.reportCount(35676, false);
                                        callback.onResult(false);
                                    }
                                }
                            });
                        }
                    } else {
                        // Still not logged in after the login flow, so it reports failure without
                        // attempting an exchange.
                        callback.onResult(false);
                    }

                    // The login activity is finished in all three outcomes, right after the chosen
                    // branch is started; this step does not wait for that branch's result.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
    }

    public interface LoginCallback {
        void onResult(boolean loginSuccess);
    }

    /**
     * Requires both a logged-in shared account and GarvoNor.isValid on the session. When the field
     * is null, loadSession rebuilds the session from preferences, so a session persisted by
     * saveSession still counts.
     */
    public boolean isLoggedIn() {
        return AccountApiProvider.getAccount().isLogined() && loadSession().isValid();
    }


    /**
     * Only runs exchangeAccount and reduces its code to a boolean: 0 is success and every other
     * code is failure, including 2, after which logout has already run.
     */
    private void loginWithGamePackage(@NonNull final GameAccountManager.LoginResultListener listener) {
        exchangeAccount(new GoldExchange.ExchangeCallback() {
            @Override
            public void onExchange(int code, GarvoNor account) {
                if (code != 0) {
                    listener.onResult(false);
                } else {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * With a complete record from getLoginInfo, it goes straight to the LocalAccountInterceptor
     * then ServerBindInterceptor chain. Otherwise it runs WechatLoginTask first, stores the
     * returned credentials with saveLoginInfo, and then runs the same chain. A failed chain clears
     * the stored login info before reporting false, while a failed login task reports false and
     * leaves the stored info as is.
     */
    public void login(Context context, @NonNull final GameAccountManager.LoginResultListener listener) {
        if (getLoginInfo().isComplete()) {
            List<Interceptor> interceptorList = new ArrayList<>();
            interceptorList.add(new LocalAccountInterceptor());
            interceptorList.add(new ServerBindInterceptor());

            new InterceptorChain(interceptorList, new HealthMainController.CheckCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        listener.onResult(true);
                    } else {
                        HealthLoginManager.getInstance().clearLoginInfo();
                        listener.onResult(false);
                    }
                }
            }).process();
        } else {
            WechatLoginTask wechatLoginTask = new WechatLoginTask(context, WechatLoginTask.DEFAULT_MODE, new GameAccountManager.WxLoginCallback() {
                @Override
                public void onLoginSuccess(String wxopenId, String wxunionId, String wxnickName, String wxavatarUrl, String qqopenId,
                                           String qqaccessToken, String wxaccessToken, String token, String recycleWxloginKey, long uin) {
                    // Arguments are positional, not matched by name: the app id fills the qqOpenId
                    // slot, the task's qqopenId the qqAccessToken slot, its qqaccessToken the
                    // wxAccessToken slot, and wxopenId the loginKey slot. Because saveLoginInfo
                    // crosses its first two parameters again, the cached record ends with qqOpenId
                    // holding the task's qqopenId and qqAccessToken holding the app id, the same
                    // layout loadLoginInfoFromGame builds.
                    saveLoginInfo(WeChatAppIds.getAppId(), qqopenId, qqaccessToken, wxnickName, wxavatarUrl, wxunionId, uin, wxopenId, recycleWxloginKey);

                    List<Interceptor> interceptorList = new ArrayList<>();
                    interceptorList.add(new LocalAccountInterceptor());
                    interceptorList.add(new ServerBindInterceptor());

                    new InterceptorChain(interceptorList, new HealthMainController.CheckCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                listener.onResult(true);
                            } else {
                                HealthLoginManager.getInstance().clearLoginInfo();
                                listener.onResult(false);
                            }
                        }
                    }).process();
                }

                @Override
                public void onLoginFailed(String reason) {
                    listener.onResult(false);
                }
            });
            wechatLoginTask.run3();
        }
    }

    /**
     * With no cached session, builds a GarvoNor from prefs on each call without caching it.
     * Reads undo the write order: decode first, then decrypt.
     */
    public GarvoNor loadSession() {
        if (session != null) {
            return session;
        }

        String tmpUin = SharedPrefsSettings.getInstance().getString("k_he_l_e_ac_i_na", "");
        String tmpOpenId = SharedPrefsSettings.getInstance().getString("k_he_l_e_l_ke_na", "");


        String uin = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(tmpUin));
        String openId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(tmpOpenId));

        long nativeUin = 0;
        // An empty decrypted uin leaves nativeUin at 0, while a non-numeric one makes Long.valueOf
        // throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(uin)) {
            nativeUin = Long.valueOf(uin);
        }

        GarvoNor account = new GarvoNor();
        account.uin = nativeUin;
        account.openId = openId;
        return account;
    }

    /**
     * Like the three getters below, it decodes and then decrypts one preference. These four keys
     * lack the _na suffix that saveLoginInfo and saveSession write under, so they are separate
     * entries, and clearLoginInfo and clearSession leave them untouched.
     */
    public String getUnionId() {
        return EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_UNION_ID", "")));
    }

    public String getLoginKey() {
        return EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_LOGINKEY", "")));
    }

    public String getAccount() {
        return EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_he_l_e_ac_i", "")));
    }

    public String getLocalLoginKey() {
        return EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_he_l_e_l_ke", "")));
    }

    /**
     * Clears login info and session in memory and in preferences, notifies StepCounter, and resets
     * three further preference values to 0 or false. It then drops the two mission bindings and
     * resets the read count and gold. Nothing here calls the shared account API; on code 2,
     * exchangeAccount blanks that account's login key right after calling this.
     */
    public void logout() {
        clearLoginInfo();
        clearSession();
        StepCounter.getInstance().onLogout();
        SharedPrefsSettings.getInstance().putLong("K_HE_LA_T_SE_N", 0);
        SharedPrefsSettings.getInstance().putBoolean("K_HE_H_EV_SH_N_US_GI", false);
        SharedPrefsSettings.getInstance().putLong("K_HT_MS_AO_R_PSN_APH_T", 0);
        clearMissions();
        ReadCountHelper.resetReadCount();
        GoldManager.getInstance().resetGold();
    }

    /**
     * Resets the cache and the nine keys saveLoginInfo writes, overwriting each with an empty
     * string rather than removing it.
     */
    private void clearLoginInfo() {
        loginInfo = null;
        SharedPrefsSettings.getInstance().putString("k_he_l_w_o_i_na", "");
        SharedPrefsSettings.getInstance().putString("k_he_l_w_a_i_na", "");
        SharedPrefsSettings.getInstance().putString("k_he_l_w_a_t_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_NICKNAME_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_AVATER_URL_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_UNION_ID_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_UIN_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_LOGINKEY_na", "");
        SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_WXRECYCLELOGINKEY_na", "");
    }

    /**
     * Clears the cached session and both keys saveSession writes, so the next loadSession no
     * longer sees the old uin and openId.
     */
    private void clearSession() {
        session = null;
        SharedPrefsSettings.getInstance().putString("k_he_l_e_ac_i_na", "");
        SharedPrefsSettings.getInstance().putString("k_he_l_e_l_ke_na", "");
    }

    /**
     * Removes the same two ids from both GoldScoreItemStore and MissionManager, so neither keeps
     * an entry the other has dropped.
     */
    private void clearMissions() {
        GoldScoreItemStore.removeBinding(10001);
        GoldScoreItemStore.removeBinding(10007);
        MissionManager.getInstance().putItem(10001, null, null);
        MissionManager.getInstance().putItem(10007, null, null);
    }

    /**
     * Sets the cache first, then persists each field as TextCodec.encode(encrypt(value)) under its
     * _na key, all under the class lock so loadLoginInfo cannot interleave. The first two
     * parameters are stored crosswise. The qqOpenId argument goes into loginInfo.qqAccessToken and
     * k_he_l_w_a_i_na, and the qqAccessToken argument into loginInfo.qqOpenId and k_he_l_w_o_i_na.
     * loadLoginInfo reads each key back into that same field.
     */
    private void saveLoginInfo(String qqOpenId, String qqAccessToken, String wxAccessToken, String wxNickName, String wxAvatarUrl, String wxUnionId, long uin, String loginKey, String wxRecycleLoginKey) {
        synchronized (HealthLoginManager.class) {
            WxLoginInfo loginInfo = new WxLoginInfo();
            loginInfo.qqAccessToken = qqOpenId;
            loginInfo.qqOpenId = qqAccessToken;
            loginInfo.wxAccessToken = wxAccessToken;
            loginInfo.wxNickName = wxNickName;
            loginInfo.wxAvatarUrl = wxAvatarUrl;
            loginInfo.wxUnionId = wxUnionId;
            loginInfo.uin = uin;
            loginInfo.loginKey = loginKey;
            loginInfo.wxRecycleKey = wxRecycleLoginKey;
            setLoginInfo(loginInfo);

            byte[] tmpOpenId = EncryptTool.encryptStringWithDefaultKey(qqAccessToken);
            String openId = TextCodec.encode(tmpOpenId);
            SharedPrefsSettings.getInstance().putString("k_he_l_w_o_i_na", openId);

            byte[] tmpAppId = EncryptTool.encryptStringWithDefaultKey(qqOpenId);
            String appId = TextCodec.encode(tmpAppId);

            SharedPrefsSettings.getInstance().putString("k_he_l_w_a_i_na", appId);

            byte[] tmpAccessToken = EncryptTool.encryptStringWithDefaultKey(wxAccessToken);
            String accessToken = TextCodec.encode(tmpAccessToken);

            SharedPrefsSettings.getInstance().putString("k_he_l_w_a_t_na", accessToken);

            byte[] tmpNickName = EncryptTool.encryptStringWithDefaultKey(wxNickName);
            String nickName = TextCodec.encode(tmpNickName);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_NICKNAME_na", nickName);

            byte[] tmpAvatarUrl = EncryptTool.encryptStringWithDefaultKey(wxAvatarUrl);
            String avatarUrl = TextCodec.encode(tmpAvatarUrl);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_AVATER_URL_na", avatarUrl);

            byte[] tmpUnionId = EncryptTool.encryptStringWithDefaultKey(wxUnionId);
            String unionId = TextCodec.encode(tmpUnionId);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_UNION_ID_na", unionId);

            // uin is stored as decimal text, e.g. 12345 becomes "12345" before encryption, and
            // loadLoginInfo parses it back with Long.valueOf.
            byte[] tmpUin = EncryptTool.encryptStringWithDefaultKey(String.valueOf(uin));
            String uinStr = TextCodec.encode(tmpUin);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_UIN_na", uinStr);

            // String.valueOf turns a null loginKey or recycle key into the text "null" before
            // encryption, whereas a null nickname or token above is passed to
            // encryptStringWithDefaultKey as it is.
            byte[] tmpLoginKey = EncryptTool.encryptStringWithDefaultKey(String.valueOf(loginKey));
            String loginKeyStr = TextCodec.encode(tmpLoginKey);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_LOGINKEY_na", loginKeyStr);

            byte[] tmpRecycleLoginKey = EncryptTool.encryptStringWithDefaultKey(String.valueOf(wxRecycleLoginKey));
            String recycleLoginKeyStr = TextCodec.encode(tmpRecycleLoginKey);

            SharedPrefsSettings.getInstance().putString("KEY_HEALTH_LOGIN_WXRECYCLELOGINKEY_na", recycleLoginKeyStr);
        }
    }

    /**
     * Always builds a new record from the nine _na keys and caches it with setLoginInfo even when
     * it is incomplete, so getLoginInfo keeps reloading until isComplete holds.
     */
    private WxLoginInfo loadLoginInfo() {
        synchronized (HealthLoginManager.class) {
            WxLoginInfo loginInfo = new WxLoginInfo();
            String wxOpenId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_he_l_w_o_i_na", "")));
            String appId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_he_l_w_a_i_na", "")));
            String accessToken = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_he_l_w_a_t_na", "")));
            String nickName = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_NICKNAME_na", "")));
            String avatarUrl = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_AVATER_URL_na", "")));
            String unionId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_UNION_ID_na", "")));

            String uinStr = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_UIN_na", "")));
            // nullToEmpty lets isBlank handle a null decrypt result. A blank uin keeps
            // WxLoginInfo's initial value, and a non-numeric one throws from Long.valueOf.
            uinStr = StringUtil.nullToEmpty(uinStr);
            if (!StringUtil.isBlank(uinStr)) {
                loginInfo.uin = Long.valueOf(uinStr);
            }

            String loginKey = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_LOGINKEY_na", "")));
            String recycleLoginKey = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("KEY_HEALTH_LOGIN_WXRECYCLELOGINKEY_na", "")));

            // wxOpenId and appId hold what saveLoginInfo stored from loginInfo.qqOpenId and
            // loginInfo.qqAccessToken, so they go back into those same fields.
            loginInfo.qqOpenId = wxOpenId;
            loginInfo.qqAccessToken = appId;
            loginInfo.wxAccessToken = accessToken;
            loginInfo.wxNickName = nickName;
            loginInfo.wxAvatarUrl = avatarUrl;
            loginInfo.wxUnionId = unionId;
            loginInfo.loginKey = loginKey;
            loginInfo.wxRecycleKey = recycleLoginKey;

            // the access token is masked so it never reaches the log
            String ret = "wxOpenId=" + wxOpenId +
                    " wxAppId=" + appId + " wxAccessToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***") + "wxNickName =" + nickName +
                    "wxAvatarUrl =" + avatarUrl + "wxUnionId =" + unionId + "wxUin= " + loginInfo.uin;

            FileLog.logInfoByObject(this, "ret: " + ret);
            setLoginInfo(loginInfo);
            return loginInfo;
        }

    }

    /**
     * Builds the record from the shared account API and caches it in memory only, writing nothing
     * to preferences. Getters map to fields as written here, not by name. For example,
     * getUserToken fills wxNickName, getNickname fills wxRecycleKey, and qqAccessToken gets the
     * app id, matching saveLoginInfo's layout.
     */
    private WxLoginInfo loadLoginInfoFromGame() {
        AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
        WxLoginInfo loginInfo = new WxLoginInfo();
        loginInfo.qqOpenId = accountInfoApi.getOpenId();
        loginInfo.qqAccessToken = WeChatAppIds.getAppId();
        loginInfo.wxAccessToken = accountInfoApi.getSecondaryId();
        loginInfo.wxNickName = accountInfoApi.getUserToken();
        loginInfo.wxAvatarUrl = accountInfoApi.getSecret();
        loginInfo.loginKey = accountInfoApi.getLoginKey();
        loginInfo.wxUnionId = accountInfoApi.getAccount();
        loginInfo.uin = accountInfoApi.getUin();
        loginInfo.wxRecycleKey = accountInfoApi.getNickname();

        setLoginInfo(loginInfo);
        return loginInfo;
    }

    /**
     * Calls GoldExchange.exchangeAccount with 2 and handles the result before the caller sees it.
     * Code 0 stores the account as session, passes it to GoldScoreManager and persists it. Code 2
     * runs logout and blanks the shared account's login key, and any nonzero code sends the
     * failure reports. The outer callback runs last on every code, with the code and account
     * unchanged.
     */
    public void exchangeAccount(final GoldExchange.ExchangeCallback outerCallback) {
        GoldExchange.exchangeAccount(2, new GoldExchange.ExchangeCallback() {
            @Override
            public void onExchange(int code, GarvoNor account) {
                if (code != 0) {
                    if (code == 2) {
                        logout();
                        AccountApiProvider.getAccount().setLoginKey("");
                        SoftUseUploadController.reportCount(35673, false);
                    }
                    SoftUseUploadController.reportCount(35513, false);
                    SoftUseUploadController.reportCount(35674, false);
                } else {
                    // session is assigned first because setAccount and saveSession both receive
                    // it. Afterwards isLoggedIn and loadSession return this object instead of
                    // rebuilding one.
                    session = account;
                    GoldScoreManager.getInstance().setAccount(session);
                    saveSession(session);
                    SoftUseUploadController.reportCount(35511, false);
                    SoftUseUploadController.reportCount(35672, false);
                }
                outerCallback.onExchange(code, account);
            }
        });
    }

    /**
     * A null session writes empty strings for both keys. Otherwise uin is written as decimal text,
     * e.g. 42 becomes "42", which loadSession parses back with Long.valueOf.
     */
    private void saveSession(GarvoNor session) {
        synchronized (HealthLoginManager.class) {

            String uin = "";
            String openId = "";
            if (session != null) {
                uin = String.valueOf(session.uin);
                openId = session.openId;
            }

            byte[] tmpUin = EncryptTool.encryptStringWithDefaultKey(uin);
            String uinStr = TextCodec.encode(tmpUin);

            SharedPrefsSettings.getInstance().putString("k_he_l_e_ac_i_na", uinStr);

            byte[] tmpOpenId = EncryptTool.encryptStringWithDefaultKey(openId);
            String openIdStr = TextCodec.encode(tmpOpenId);

            SharedPrefsSettings.getInstance().putString("k_he_l_e_l_ke_na", openIdStr);
        }
    }
}
