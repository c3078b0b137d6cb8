/*
 * Starts the push stack at app launch. Two other initializers run first, then PushDynaManuMgr is
 * set up with a message listener, an error reporter and the vendor config. After that the token
 * listener service is enabled, an init-state report is sent and any token saved earlier is queued
 * for upload. Tokens reach requestUploadToken from onNewToken and the token listener from clicked
 * notifications. requestUploadToken saves them under KY_M_P_T before handing them to
 * TokenReporter.
 */
package push.core3;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.push.client.PushStatCallback;
import app.push.client.PushTokenListener;
import app.push.service.PushServiceRegistry;
import core.ServiceHub;
import executor.BackgroundExecutor;
import app.push.dynamic.PushDynaManuMgr;
import manupush.config.MessageListener;
import manupush.config.PushConfig;
import manupush.config.PushErrorReporter;
import prefs.SharedPrefsSettings;
import push.PushCenter2;
import stats.KvProfileService;
import vendor.PushVendorConfig;

public class PushInitializer {

    static String TAG = "f";

    public static void init(Application application) {
        PushCenter2.init(application);
        com.tencent.belnonor.common.push.PushInitializer.init(application);
        PushDynaManuMgr.getInstance().init(application
                , new PushConfig.Builder()
                        .setMessageListener(new MessageListener() {
                            @Override
                            public void onMessage(String s) {

                            }

                            @Override
                            public void onNotificationMsgArrived(int code, int result, String content) {
                                FileLog.logInfo(TAG, "onNotificationMsgArrived " + code + " " + result + " " + content);
                            }

                            @Override
                            public void onNotificationMsgClicked(int code, int result, String content) {
                                FileLog.logInfo(TAG, "onNotificationMsgClicked " + code + " " + result + " " + content);

                                // Only code 13722 triggers any handling; every click, of any code,
                                // is just logged above.
                                switch (code) {
                                    case 13722: {
                                        Log.i(TAG, "onNotificationMsgClicked jsonExtra:" + content);
                                        handleJsonExtra(content);

                                    }
                                }
                            }

                            // Blank content is ignored. Otherwise the cleaned text goes to onToken
                            // of the listener registered as service 10002.
                            private void handleJsonExtra(String content) {
                                if (!TextUtils.isEmpty(content)) {
                                    // 将空格还原为"+"号
                                    content = content.trim().replace(" ", "+");
                                    PushTokenListener pushTokenListener = (PushTokenListener) PushServiceRegistry.getInstance().getService(10002);
                                    pushTokenListener.onToken(content);
                                }
                            }

                            @Override
                            public void onNewToken(String newToken) {
                                // A new token is reported first, then saved and queued for upload
                                // by requestUploadToken.
                                FileLog.logInfo(TAG, "kvprofile onNewToken " + newToken);
                                ManuReportUtil.reportNewToken(newToken);
                                requestUploadToken(newToken);
                            }

                            @Override
                            public void onUpgrade(int code) {
                                // The upgrade code is stored in KvProfileService under key 2035
                                // and then committed.
                                FileLog.logInfo(TAG, "kvprofile onUpgrade " + code);
                                ServiceHub.getService(KvProfileService.class).put(2035, code);
                                ServiceHub.getService(KvProfileService.class).commit(0L);
                            }

                            @Override
                            public void onRegistered(long acount, String vendorName) {
                                // Only the account is reported, as a decimal string through
                                // ManuReportUtil.
                                ManuReportUtil.reportRegister(acount);
                            }
                        })
                        .setErrorReporter(new PushErrorReporter() {
                            @Override
                            public void onError(final Throwable th) {
                                // The stack trace is logged on the calling thread. The crash
                                // context is built on BackgroundExecutor, so the file check in
                                // hasDexFiles, which may create a directory, runs off the caller's
                                // thread. The context string carries dex and token presence and
                                // the current millis.
                                FileLog.logError(TAG, android.util.Log.getStackTraceString(th));
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String hasDexAndToken = "hasDex=" + ManuReportUtil.hasDexFiles(AppContext.context) + ",hasToken=" + ManuReportUtil.hasToken() + ",t=(" + System.currentTimeMillis() + ")";
                                            CrashReport.handleCatchException(Thread.currentThread(), th, hasDexAndToken, null);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, "uploadPushDMException");
                            }

                            @Override
                            public boolean isReportEnabled() {
                                return true;
                            }
                        })
                        .setVendorConfig(PushVendorConfig.create())
                        .build()
        );
        // Service 10002 is the same token listener used by handleJsonExtra. It is enabled here and
        // given a stat callback whose body is empty.
        PushTokenListener pushTokenListener = (PushTokenListener) PushServiceRegistry.getInstance().getService(10002);
        pushTokenListener.onEnabled(true);
        pushTokenListener.addListener(new PushStatCallback() {
            @Override
            public void onStat(int code, int which, int result) {
            }
        });

        ManuReportUtil.reportInit(AppContext.context);
        // Null makes requestUploadToken fall back to the stored token, so a token saved by an
        // earlier run is queued again on every init.
        requestUploadToken((String) null);
    }

    // 在厂商拿到push token就上报给后台
    public static void requestUploadToken(final String inToken) {
        FileLog.logInfo(TAG, "requestUploadToken  token 传进来的:" + inToken);
        String token;
        if (!TextUtils.isEmpty(inToken)) {
            SharedPrefsSettings.getInstance().putString("KY_M_P_T", inToken);
            token = inToken;
        } else {
            token = SharedPrefsSettings.getInstance().getString("KY_M_P_T", "");
        }
        FileLog.logInfo(TAG, "requestUploadToken 最终的:" + token);
        if (!TextUtils.isEmpty(token)) {
            FileLog.logInfo(TAG, "requestUploadToken 触发上报" + token);
            TokenReporter.getInstance().setToken(token);
        }
    }
}
