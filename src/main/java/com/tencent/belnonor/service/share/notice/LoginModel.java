/*
 * Starts each login-related request on a new thread and turns its outcome into a DataEntity
 * delivered to a ShareCallback with an integer channel and result code. Password and quick logins
 * are asynchronous: the login manager calls back into qqLoginListener or quickLoginListener, which
 * report through the callback field. The other requests report their direct return value to the
 * callback passed in. login, verifyCode and loginQuick2 overwrite that field, so listener events
 * go to whichever of those callers ran last.
 */
package com.tencent.belnonor.service.share.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.UserIdentityProcessor;
import com.tencent.belnonor.sdk.apps.account.qq.LoginIntentListener;
import com.tencent.belnonor.sdk.apps.account.qq.LoginListener;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.codec.Base64Codec;

import oicq.wlogin_sdk.request.WUserSigInfo;

/**
 * Runs login operations on background threads and reports each result through
 * ShareCallback.onResultGot, with a channel per operation: 1 password login, 2 quick login and
 * mobile login, 3 code check, 4 captcha refresh, 5 login key, 6 PIM password.
 */
public class LoginModel {

    /**
     * Created lazily with manager type 1 from worker threads and then shared by login types 0 and
     * 2, verifyCode, refreshCaptcha and onSuccess; loginQuick2 and verifyPimPwd2 build their own
     * manager and leave this field untouched.
     */
    private ILoginMgr loginMgr;
    /**
     * Never cleared, and checked for null before each delivery made through it.
     */
    private ShareCallback callback;

    /**
     * loginType 0 and 2 run the same password login through loginMgr, with events arriving in
     * qqLoginListener; 1 runs a blocking mobile login on a type 2 manager; any other value starts
     * a thread that reports nothing.
     */
    public void login(final int loginType, final String account, final String password, ShareCallback shareCallback) {
        callback = shareCallback;
        // An empty or null password returns on the caller's thread with result 1 on channel 1, the
        // same code onStop sends, and this holds for every loginType, mobile login included.
        if (TextUtils.isEmpty(password)) {
            notifyLoginResult(1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PerfStatsDelegate.recordCount(30788);
                    if (loginType == 0) {
                        if (loginMgr == null) {
                            // The first use creates the shared manager, and later logins and
                            // verifyCode reuse it, so onSuccess reaches the manager that ran the
                            // login.
                            loginMgr = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                        }
                        loginMgr.loginQQ(account, password, qqLoginListener);
                    } else if (loginType == 1) {
                        // login type 1 uses the mobile account manager
                        ILoginMgr loginMgr = LoginMgrFactory.getLoginMgr(
                                ContextHolder.context, 2);
                        // The local variable shadows the field, so the mobile manager is not kept;
                        // loginMobile returns its code directly instead of through a listener.
                        int code = loginMgr.loginMobile(account, password);
                        try {
                            DataEntity entity = new DataEntity();
                            entity.put("login_result", code);
                            // Goes on channel 2 to the callback passed in, not the field; any
                            // exception here, including one from a null callback, is printed and
                            // dropped.
                            shareCallback.onResultGot(2, entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (loginType == 2) {
                        if (loginMgr == null) {
                            loginMgr = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                        }
                        loginMgr.loginQQ(account, password, qqLoginListener);
                    }
                }
            }).start();
        }
    }

    /**
     * Password-login events map to channel 1 as follows: start 0, stop 1, error 2 (the error code
     * itself is not forwarded), finish 3, cancel 5, image verification 7, SMS verification 8.
     * Success sends nothing itself.
     */
    private final LoginListener qqLoginListener = new LoginListener() {

        @Override
        public void onVerifyRequired(byte[] file, String prompt) {
            if (callback != null) {
                try {
                    DataEntity entity = new DataEntity();
                    // The image bytes travel as a Base64 string under login_captcha, beside the
                    // prompt; onSmsVerify uses the same shape with result 8.
                    String encodedString = Base64Codec.encode(file);
                    int result_code = 7;
                    entity.put("login_result", result_code);
                    entity.put("login_captcha", encodedString);
                    entity.put("login_captcha_prompt", prompt);
                    callback.onResultGot(1, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSuccess(String uin, WUserSigInfo sigInfo, byte[] userKey, byte[] skey) {
            // Success is not reported here; the uin and keys go to getLoginKeyByA2 on the shared
            // manager, and nothing happens if that manager was never created.
            if (loginMgr != null) {
                loginMgr.getLoginKeyByA2(uin, userKey, skey);
            }
        }

        @Override
        public void onStart() {
            notifyLoginResult(0);
        }

        @Override
        public void onStop() {
            notifyLoginResult(1);
        }

        @Override
        public void onError(int code) {
            notifyLoginResult(2);
        }

        @Override
        public void onFinish() {
            notifyLoginResult(3);
        }

        @Override
        public void onCancel() {
            notifyLoginResult(5);
        }

        @Override
        public void onSmsVerify(byte[] img, String prompt) {
            if (callback != null) {
                try {
                    DataEntity entity = new DataEntity();
                    String encodedString = Base64Codec.encode(img);
                    int result_code = 8;
                    entity.put("login_result", result_code);
                    entity.put("login_captcha", encodedString);
                    entity.put("login_captcha_prompt", prompt);
                    callback.onResultGot(1, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Sets the callback field so later qqLoginListener events reach this caller, but posts
     * verifyCode's int return to the callback passed in, on channel 3 under verifyCode_result.
     */
    public void verifyCode(final String code, final String captcha, ShareCallback shareCallback) {
        callback = shareCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loginMgr == null) {
                    loginMgr = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                }
                int result = loginMgr.verifyCode(code, captcha);
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("verifyCode_result", result);
                    shareCallback.onResultGot(3, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Leaves the callback field alone; the boolean from refreshCaptcha goes on channel 4 under the
     * same verifyCode_result key that verifyCode uses for an int, so receivers tell them apart by
     * channel.
     */
    public void refreshCaptcha(ShareCallback shareCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loginMgr == null) {
                    loginMgr = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                }
                boolean result = loginMgr.refreshCaptcha();
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("verifyCode_result", result);
                    shareCallback.onResultGot(4, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets the callback field for quickLoginListener, then starts the quick login on a fresh type
     * 1 manager that is not stored in loginMgr.
     */
    public void loginQuick2(ShareCallback listener) {
        callback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {

                ILoginMgr loginMgr2 = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                loginMgr2.loginQuick(quickLoginListener);
            }
        }).start();

    }

    /**
     * Quick-login events use their own codes on channel 2: start 0, finish 1, error 2, cancel 5,
     * stop 6, image verification 7, intent launch 9. For example, onFinish sends login_result 1
     * here, where the password listener sends 3.
     */
    private final LoginIntentListener quickLoginListener = new LoginIntentListener() {

        @Override
        public void onVerifyRequired(byte[] file, String prompt) {
            if (callback != null) {
                try {
                    DataEntity entity = new DataEntity();
                    String encodedString = Base64Codec.encode(file);
                    int result_code = 7;
                    entity.put("login_result", result_code);
                    entity.put("login_captcha", encodedString);
                    entity.put("login_captcha_prompt", prompt);
                    callback.onResultGot(2, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
            notifyQuickLoginResult(0);
        }

        @Override
        public void onStop() {
            notifyQuickLoginResult(6);
        }

        @Override
        public void onError(int code) {
            notifyQuickLoginResult(2);
        }

        @Override
        public void onFinish() {
            notifyQuickLoginResult(1);
        }

        @Override
        public void onCancel() {
            notifyQuickLoginResult(5);
        }

        @Override
        public void onIntentLaunch(Intent intent) {

            if (callback != null) {
                try {
                    DataEntity entity = new DataEntity();
                    int result_code = 9;
                    entity.put("login_result", result_code);
                    // The target component, the extras, key_action and the key_params bundle must
                    // all be present; if the component, extras or params are missing, the
                    // exception is caught and no result 9 is delivered.
                    String packageName = intent.getComponent().getPackageName();
                    String className = intent.getComponent().getClassName();
                    Bundle bundle = intent.getExtras();
                    String action = bundle.getString("key_action");
                    Bundle params = bundle.getBundle("key_params");
                    // Bundle.getInt gives 0 for an absent key, and each int is widened to long
                    // before it is stored.
                    long dstAppid = params.getInt("dstAppid");
                    long subDstAppid = params.getInt("subDstAppid");
                    long dstSsoVer = params.getInt("dstSsoVer");
                    byte[] publicKey = params.getByteArray("publickey");
                    byte[] dstAppVer = params.getByteArray("dstAppVer");

                    entity.put("quick_login_intent_packagename", packageName);
                    entity.put("quick_login_intent_classname", className);
                    entity.put("quick_login_intent_action", action);
                    entity.put("quick_login_intent_dstappid", dstAppid);
                    entity.put("quick_login_intent_subDstAppid", subDstAppid);
                    entity.put("quick_login_intent_dstssover", dstSsoVer);
                    entity.put("quick_login_intent_publickey", Base64Codec.encode(publicKey));
                    entity.put("quick_login_intent_dstAppVer", Base64Codec.encode(dstAppVer));
                    callback.onResultGot(2, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** 验证密码 */
    public void verifyPimPwd2(final String uin, final String pimPwd, ShareCallback shareCallback) {
        // Uses a separate type 1 manager; the int result goes to the callback passed in, on
        // channel 6, and the callback field is not touched.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ILoginMgr loginMgr2 = LoginMgrFactory.getLoginMgr(ContextHolder.context, 1);
                int result = loginMgr2.verifyPimPwd(uin, pimPwd);
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("pimpassword_result", result);
                    shareCallback.onResultGot(6, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void queryLoginKey(ShareCallback shareCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity result from the UserIdentityProcessor singleton is posted on
                // channel 5 under loginkey_result.
                int result = UserIdentityProcessor.getInstance().getUserIdentity2();
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("loginkey_result", result);
                    shareCallback.onResultGot(5, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Channel 1 sink shared by qqLoginListener and the empty-password check; nothing is sent while
     * callback is null.
     */
    private void notifyLoginResult(int result) {
        if (callback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("login_result", result);
                callback.onResultGot(1, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Channel 2 counterpart for quickLoginListener; the same number means different events on the
     * two channels.
     */
    private void notifyQuickLoginResult(int result) {
        if (callback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("login_result", result);
                callback.onResultGot(2, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
