/*
 * Keeps the single app-wide game login session, QQ or WeChat, loaded from local storage when the
 * singleton is first created. Login calls either re-mark an already valid session or start a login
 * task whose success callback saves new credentials. Every save sets the login type, persists the
 * session, records a timestamp, notifies listeners and sends a usage report. Listener dispatch
 * always runs off the main thread: on the caller's thread when that is not the main thread,
 * otherwise on the background executor.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import android.content.Context;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameLoginSession;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.QqLoginInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import login.LoginTask2;
import login.QqLoginTask;
import login.WechatLoginTask;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameAccountManager {

    public static final String TAG = "a";
    
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static long EXPIRE_MILLIS = 1000 * 60 * 60;
    
    private IWXAPI wxApi = null;

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile GameAccountManager instance;
    private GameLoginSession localData;

    /**
     * Holds the login task that is running; each login call that is not already satisfied replaces
     * it.
     */
    private LoginTask2 loginFlow;

    /**
     * Copy-on-write lets listeners be added or removed while a dispatch is iterating.
     */
    private List<LoginStateListener> listeners;

    private GameAccountManager() {
        wxApi = WXAPIFactory.createWXAPI(AppContext.context, WeChatAppIds.getAppId());
        // The saved session is loaded before the listener list exists, which works because loading
        // sends no notification.
        loadLocalState();

        listeners = new CopyOnWriteArrayList<>();
    }

    public static GameAccountManager getInstance() {
        if (instance == null) {
            synchronized (GameAccountManager.class) {
                if (instance == null) {
                    instance = new GameAccountManager();
                }
            }
        }
        return instance;
    }

    public void addListener(LoginStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyLoginStateChange() {
        FileLog.logInfoByObject(this, "notifyLoginStateChange");
        // Listeners therefore never run on the main thread. A caller off the main thread runs them
        // synchronously, before notifyLoginStateChange returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            dispatchLoginStateChange();
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dispatchLoginStateChange();
                }
            });
        }
    }

    private void dispatchLoginStateChange() {
        for (LoginStateListener l: listeners) {
            if (l != null) {
                l.onLoginStateChanged();
            }
        }
    }

    /**
     * 用户本地登录类型，QQ登录或者微信登录
     * 
     * @return 1：QQ登录，2：微信登录
     */
    public int getLoginType() {
        // A stored type of 0 (none yet) is reported as WeChat.
        if (localData.loginType == 0) {
            return 2;
        }
        return localData.loginType;
    }

    /**
     * Returns the stored type only while that account's session is still valid, otherwise 0; a QQ
     * type with an invalid QQ session gives 0.
     */
    public int getValidLoginType() {
        int loginType = getLoginType();
        switch (loginType) {
            case 1:
                if (isQqLogin()) {
                    // QQ登录是有效的
                    return loginType;
                } else {
                    return 0;
                }

            case 2:
                if (isWxLogin()) {
                    return loginType;
                } else {
                    return 0;
                }

            default:
                return 0;
        }
    }

    /**
     * Marks QQ as the active type, persists the session, then notifies listeners; setWxLoggedIn
     * does the same for WeChat.
     */
    public void setQqLoggedIn() {
        localData.loginType = 1;
        saveLocalState();
        notifyLoginStateChange();
    }

    public void setWxLoggedIn() {
        localData.loginType = 2;
        saveLocalState();
        notifyLoginStateChange();
    }

    public GameLoginSession getLocalData() {
        return localData;
    }

    public void loginWeixin(final Context context, final LoginResultListener listener) {
        // An already valid WeChat session is only re-marked as active, and the result listener is
        // not called on this path.
        if (isWxLogin()) {
            setWxLoggedIn();
        } else {
            loginFlow = new WechatLoginTask(context, new WxLoginCallback() {
                @Override
                public void onLoginSuccess(String qqOpenId, String qqAccessToken, String wxOpenId,
                                           String wxAccessToken, String wxUnionId, String wxNickName,
                                           String wxAvatarUrl, String wxUid, String loginKey, long wxLoginKeyExpire) {
                    // The callback values are passed to saveWxLoginInfo by position, so each one
                    // lands in the parameter at the same position there.
                    saveWxLoginInfo(WeChatAppIds.getAppId(), wxUnionId, wxNickName, wxOpenId, wxAccessToken, qqAccessToken, wxLoginKeyExpire, qqOpenId, loginKey);
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }

                @Override
                public void onLoginFailed(String errorMsg) {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            });
            // The task has to be stored before it runs, because loginFlow is the only reference
            // the manager keeps to it.
            loginFlow.run3();
        }
    }

    public boolean isQqLogin() {
        return localData.isQqLoggedIn();
    }

    public boolean isWxLogin() {
        return localData.isWxLoggedIn();
    }

    /**
     * The QQ callback has no failure method, so the result listener hears only success; a valid QQ
     * session is only re-marked, as for WeChat.
     */
    public void loginQq(final Context context, final LoginResultListener listener) {
        if (isQqLogin()) {
            setQqLoggedIn();
        } else {
            loginFlow = new QqLoginTask(context, new QqLoginCallback() {
                @Override
                public void onLoginSuccess(String userAccount, String nickName, String accessToken,
                                           String refreshToken, String loginKey, String wxUnionId, String openId, long uin) {
                    saveQqLoginInfo("", "", "", wxUnionId, openId, accessToken);
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            });
            loginFlow.run3();
        }
    }

    /**
     * Runs under the class lock so that concurrent saves cannot interleave. When called off the
     * main thread, listeners run while this lock is still held.
     */
    public void saveWxLoginInfo(String qqAccessToken, String qqOpenId, 
                                String wxAccessToken, String wxNickName,
                                String wxAvatarUrl, String wxUnionId, long uin, String loginKey, String wxRecycleKey) {
        synchronized (GameAccountManager.class) {
            if (localData == null) {
                localData = new GameLoginSession();
            }
            // Saving switches the active type to WeChat, even if a QQ session was active.
            localData.loginType = 2;
            WxLoginInfo info = new WxLoginInfo();
            info.qqAccessToken = qqAccessToken;
            info.qqOpenId = qqOpenId;
            info.wxAccessToken = wxAccessToken;
            info.wxNickName = wxNickName;
            info.wxAvatarUrl = wxAvatarUrl;
            info.wxUnionId = wxUnionId;
            info.uin = uin;
            info.loginKey = loginKey;
            info.wxRecycleKey = wxRecycleKey;

            localData.setWxInfo(info);

            // The save time is stored in milliseconds under a separate preferences key.
            SharedPrefsSettings.getInstance().putLong("K_G_L_W_T", System.currentTimeMillis());

            saveLocalState();
            notifyLoginStateChange();
            // 微信登录上报
            SoftUseUploadController.reportCount(33627, false);
        }
    }

    /**
     * The fields are filled by position: refreshToken is stored as unionId and qqAccessToken as
     * recycleKey.
     */
    public void saveQqLoginInfo(String uin, String avatar_url, String nickName, String refreshToken, String loginKey, String qqAccessToken) {
        synchronized (GameAccountManager.class) {
            if (localData == null) {
                localData = new GameLoginSession();
            }
            localData.loginType = 1;
            QqLoginInfo info = new QqLoginInfo();
            info.uin = uin;
            info.avatarUrl = avatar_url;
            info.nickName = nickName;
            info.unionId = refreshToken;
            info.loginKey = loginKey;
            info.recycleKey = qqAccessToken;

            localData.setQqInfo(info);
            SharedPrefsSettings.getInstance().putLong("K_G_L_Q_T", System.currentTimeMillis());

            saveLocalState();
            notifyLoginStateChange();
            // QQ登录上报
            SoftUseUploadController.reportCount(33624, false);
        }
    }

    /**
     * Always replaces localData with a new session filled from storage, and logs the time taken in
     * milliseconds.
     */
    private synchronized void loadLocalState() {
        long s = System.currentTimeMillis();
        localData = new GameLoginSession();
        localData.loadState();
        FileLog.logInfoByObject(this, "initFromLocal 耗时 " + (System.currentTimeMillis() - s));
    }

    /**
     * Writes the current session back to storage; localData must already exist.
     */
    private synchronized void saveLocalState() {
        long s = System.currentTimeMillis();
        localData.saveState();
        FileLog.logInfoByObject(this, "saveLoginToLocal 耗时 " + (System.currentTimeMillis() - s));
    }

    public interface LoginStateListener {
        void onLoginStateChanged();
    }

    public interface LoginResultListener {
        void onResult(boolean success);
    }

    /**
     * A WeChat login task reports through this callback, with the session values on success or a
     * message on failure.
     */
    public interface WxLoginCallback {
        void onLoginSuccess(String qqOpenId, String qqAccessToken, String wxOpenId, String wxAccessToken, String wxUnionId, String wxNickName, String wxAvatarUrl, String wxUid, String loginKey, long wxLoginKeyExpire);

        void onLoginFailed(String msg);
    }

    public interface QqLoginCallback {
        void onLoginSuccess(String userAccount, String tinyId, String nickName, String gender, String head_url, String birthday, String ticket, long expireTime);
    }
}
