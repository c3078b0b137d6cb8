/*
 * Runs login operations of the login SDK on a background executor and turns their outcomes into
 * DataEntity maps delivered to a ShareCallback. login, requestVerifyCode and loginQuick2 store
 * their callback in a shared field that the two listener objects read when the SDK reports
 * progress, so a later call takes over the events of an earlier one. The manager obtained with
 * type 10 is created lazily on first use and reused by login, requestVerifyCode and
 * refreshCaptcha, while quick login, mobile login and the PIM check ask the factory directly.
 * Mobile login, the PIM check and the login key first wait for a GUID from SharkNetworkManager and
 * then call the SDK with it.
 */
package app.share3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.util.TextCodec;
import account.login2.UserIdentityProcessor;
import executor.BackgroundExecutor;
import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginCallback;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginUiCallback;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.FileLog;

import oicq.wlogin_sdk.request.WUserSigInfo;

/**
 * Bridges login SDK events to an ShareCallback as DataEntity maps. The first onResultGot argument
 * is the channel: 1 for loginQQ progress, 2 for quick and mobile login, 3 for the verify code, 4
 * for captcha refresh, 5 for the login key and 6 for the PIM password check.
 */
public class ShareLoginModel {
    private static final String TAG = "d";
    /**
     * Filled in lazily on an executor thread by login, requestVerifyCode or refreshCaptcha;
     * onLoginSuccess skips the login-key step while it is still null.
     */
    private ILoginMgr loginMgr;
    /**
     * Receiver for every event raised by the two listeners; while it is null those events are
     * dropped without notice.
     */
    private ShareCallback callback = null;
    /**
     * Handed to loginQQ; each lifecycle event becomes a login_result code on channel 1: start 0,
     * stop 1, error 2 (the SDK error code itself is discarded), finish 3, cancel 5, need-verify 7,
     * verify result 8.
     */
    private final QQLoginCallback loginListener = new QQLoginCallback() {
        @Override
        public void onError(int i) {
            ShareLoginModel.this.notifyResult(2);
        }

        @Override
        public void onStart() {
            ShareLoginModel.this.notifyResult(0);
        }

        @Override
        public void onStop() {
            ShareLoginModel.this.notifyResult(1);
        }

        @Override
        public void onFinish() {
            ShareLoginModel.this.notifyResult(3);
        }

        @Override
        public void onCancel() {
            ShareLoginModel.this.notifyResult(5);
        }

        @Override
        public void onNeedVerify(byte[] bArr, String str) {
            // The captcha bytes are turned into text with TextCodec.encode so they can travel in
            // the DataEntity next to the prompt string.
            if (ShareLoginModel.this.callback != null) {
                try {
                    DataEntity dataEntity = new DataEntity();
                    String c = TextCodec.encode(bArr);
                    dataEntity.put("login_result", 7);
                    dataEntity.put("login_captcha", c);
                    dataEntity.put("login_captcha_prompt", str);
                    ShareLoginModel.this.callback.onResultGot(1, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVerifyResult(byte[] bArr, String str) {
            // Same payload shape as onNeedVerify; the receiver tells the two apart only by
            // login_result 8 instead of 7.
            if (ShareLoginModel.this.callback != null) {
                try {
                    DataEntity dataEntity = new DataEntity();
                    String c = TextCodec.encode(bArr);
                    dataEntity.put("login_result", 8);
                    dataEntity.put("login_captcha", c);
                    dataEntity.put("login_captcha_prompt", str);
                    ShareLoginModel.this.callback.onResultGot(1, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoginSuccess(String str, WUserSigInfo wUserSigInfo, byte[] bArr, byte[] bArr2, String str2) {
            // Success sends nothing to the caller here; the A2 data is passed on to
            // getLoginKeyByA2 of the same cached manager, and nothing at all happens if that
            // manager is null.
            if (ShareLoginModel.this.loginMgr != null) {
                ShareLoginModel.this.loginMgr.getLoginKeyByA2(str, bArr, bArr2, str2);
            }
        }
    };
    /**
     * Handed to loginQuick; it reports on channel 2 with start 0, stop 1, error 2, finish 5,
     * need-verify 7 and intent 9, so finish uses a different code than in loginListener.
     */
    private final QQLoginUiCallback quickLoginListener = new QQLoginUiCallback() {
        @Override
        public void onError(int i) {
            ShareLoginModel.this.notifyQuickResult(2);
        }

        @Override
        public void onStart() {
            ShareLoginModel.this.notifyQuickResult(0);
        }

        @Override
        public void onFinish() {
            ShareLoginModel.this.notifyQuickResult(5);
        }

        @Override
        public void onStop() {
            ShareLoginModel.this.notifyQuickResult(1);
        }

        @Override
        public void onIntent(Intent intent) {
            if (ShareLoginModel.this.callback != null) {
                try {
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.put("login_result", 9);
                    // An intent without a component makes this line throw; the catch below then
                    // prints the stack trace and no result is sent.
                    String packageName = intent.getComponent().getPackageName();
                    String className = intent.getComponent().getClassName();
                    Bundle extras = intent.getExtras();
                    Bundle bundle = null;
                    // With no extras the action becomes the empty string and the params bundle
                    // stays null.
                    String string = extras != null ? extras.getString("key_action") : "";
                    if (extras != null) {
                        bundle = extras.getBundle("key_params");
                    }
                    // Defaults used when key_params is absent, so every quick_login_intent key is
                    // still put: empty byte arrays and zero ids.
                    byte[] bArr = new byte[0];
                    byte[] bArr2 = new byte[0];
                    long j = 0;
                    long subDstAppid = 0;
                    long dstSsoVer = 0;
                    if (bundle != null) {
                        // Ids are read with getInt and widened to long; a key missing from the
                        // bundle yields 0.
                        j = bundle.getInt("dstAppid");
                        subDstAppid = bundle.getInt("subDstAppid");
                        dstSsoVer = bundle.getInt("dstSsoVer");
                        bArr = bundle.getByteArray("publickey");
                        bArr2 = bundle.getByteArray("dstAppVer");
                    }
                    dataEntity.put("quick_login_intent_packagename", packageName);
                    dataEntity.put("quick_login_intent_classname", className);
                    dataEntity.put("quick_login_intent_action", string);
                    dataEntity.put("quick_login_intent_dstappid", j);
                    dataEntity.put("quick_login_intent_subDstAppid", subDstAppid);
                    dataEntity.put("quick_login_intent_dstssover", dstSsoVer);
                    // Binary fields are encoded to text the same way as the captcha image.
                    dataEntity.put("quick_login_intent_publickey", TextCodec.encode(bArr));
                    dataEntity.put("quick_login_intent_dstAppVer", TextCodec.encode(bArr2));
                    ShareLoginModel.this.callback.onResultGot(2, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNeedVerify(byte[] bArr, String str) {
            if (ShareLoginModel.this.callback != null) {
                try {
                    DataEntity dataEntity = new DataEntity();
                    String c = TextCodec.encode(bArr);
                    dataEntity.put("login_result", 7);
                    dataEntity.put("login_captcha", c);
                    dataEntity.put("login_captcha_prompt", str);
                    ShareLoginModel.this.callback.onResultGot(2, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends a bare login_result code on channel 1; with a null callback, or if onResultGot throws,
     * the event is lost and only a stack trace is printed.
     */
    private void notifyResult(int i) {
        if (this.callback != null) {
            try {
                DataEntity dataEntity = new DataEntity();
                dataEntity.put("login_result", i);
                this.callback.onResultGot(1, dataEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of notifyResult for channel 2, used by quickLoginListener.
     */
    private void notifyQuickResult(int i) {
        if (this.callback != null) {
            try {
                DataEntity dataEntity = new DataEntity();
                dataEntity.put("login_result", i);
                this.callback.onResultGot(2, dataEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * i picks the route: 0 and 2 both run loginQQ on the cached manager with loginListener, 1 runs
     * mobile login once a GUID arrives, and any other value only reports usage. For example
     * login(0, "user", "", cb) sends login_result 1 on channel 1 on the calling thread and
     * schedules no background work.
     */
    public void login(final int i, final String str, final String str2, final ShareCallback iShareCallback) {
        // Stored before the empty check so that the early notifyResult(1) reaches this caller.
        this.callback = iShareCallback;
        if (TextUtils.isEmpty(str2)) {
            notifyResult(1);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The usage count is reported on every background run, before the route is chosen.
                SoftUseUploadController.reportCount(30788, false);
                if (i == 0) {
                    if (ShareLoginModel.this.loginMgr == null) {
                        ShareLoginModel.this.loginMgr = LoginMgrFactory.getLoginMgr(AppContext.context, 10);
                    }
                    ShareLoginModel.this.loginMgr.loginQQ(str, str2, ShareLoginModel.this.loginListener);
                } else if (i == 1) {
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String str3) {
                            FileLog.logInfo(TAG, "login guid = " + str3);
                            // loginMobile returns its code directly, and it is sent under
                            // login_result on channel 2 to iShareCallback itself rather than
                            // through the stored field; this manager uses type 2 and is not
                            // cached.
                            int loginMobile = LoginMgrFactory.getLoginMgr(AppContext.context, 2).loginMobile(str, str2, str3);
                            try {
                                DataEntity dataEntity = new DataEntity();
                                dataEntity.put("login_result", loginMobile);
                                iShareCallback.onResultGot(2, dataEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (i == 2) {
                    if (ShareLoginModel.this.loginMgr == null) {
                        ShareLoginModel.this.loginMgr = LoginMgrFactory.getLoginMgr(AppContext.context, 10);
                    }
                    ShareLoginModel.this.loginMgr.loginQQ(str, str2, ShareLoginModel.this.loginListener);
                }
            }
        });
    }

    /**
     * The direct reply comes under verifyCode_result on channel 3 to the argument callback, and
     * because the field is also set, later loginListener events go to the same receiver.
     */
    public void requestVerifyCode(final String str, final String str2, final ShareCallback iShareCallback) {
        this.callback = iShareCallback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (ShareLoginModel.this.loginMgr == null) {
                    ShareLoginModel.this.loginMgr = LoginMgrFactory.getLoginMgr(AppContext.context, 10);
                }
                int verifyCode = ShareLoginModel.this.loginMgr.verifyCode(str, str2);
                try {
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.put("verifyCode_result", verifyCode);
                    iShareCallback.onResultGot(3, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Leaves the stored callback unchanged; the boolean from refreshCaptcha is sent under
     * verifyCode_result on channel 4.
     */
    public void refreshCaptcha(final ShareCallback iShareCallback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (ShareLoginModel.this.loginMgr == null) {
                    ShareLoginModel.this.loginMgr = LoginMgrFactory.getLoginMgr(AppContext.context, 10);
                }
                boolean refreshCaptcha = ShareLoginModel.this.loginMgr.refreshCaptcha();
                try {
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.put("verifyCode_result", refreshCaptcha);
                    iShareCallback.onResultGot(4, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once; every outcome arrives later through quickLoginListener and the callback
     * stored here.
     */
    public void loginQuick2(ShareCallback iShareCallback) {
        this.callback = iShareCallback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginMgrFactory.getLoginMgr(AppContext.context, 10).loginQuick(ShareLoginModel.this.quickLoginListener);
            }
        });
    }

    /**
     * Three asynchronous hops, executor then GUID then SDK listener; the check result is sent
     * under pimpassword_result on channel 6, and the stored callback is not touched.
     */
    public void verifyPimPwd2(final String str, final String str2, final ShareCallback iShareCallback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String str3) {
                        LoginMgrFactory.getLoginMgr(AppContext.context, 10).verifyPimPwd(str, str2, str3, new ILoginMgr.ICheckPimListerer() {
                            @Override
                            public void result(int i) {
                                try {
                                    DataEntity dataEntity = new DataEntity();
                                    dataEntity.put("pimpassword_result", i);
                                    iShareCallback.onResultGot(6, dataEntity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fetches a GUID, then asks UserIdentityProcessor for the identity and forwards its int result
     * under loginkey_result on channel 5 to the argument callback.
     */
    public void getLoginKey(final ShareCallback iShareCallback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String str) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(str, new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int i) {
                                try {
                                    DataEntity dataEntity = new DataEntity();
                                    dataEntity.put("loginkey_result", i);
                                    iShareCallback.onResultGot(5, dataEntity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
