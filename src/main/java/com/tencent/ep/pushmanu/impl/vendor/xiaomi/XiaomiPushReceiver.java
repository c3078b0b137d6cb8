/*
 * Receives callbacks from the s_2 base and relays them to the ManufacturePushClient held by
 * ManufacturePushManager, which is looked up lazily and cached in mClient. Pass-through payloads,
 * notification arrival (1) and click (3) events, and register results reach the client; results in
 * onCommandResult only update the fields below and are logged. toTMFPushMessage converts a message
 * into a TMFPushMessage, deriving the jump type from its intent_uri and web_uri extras. When no
 * client can be found, events are dropped without error.
 */
package com.tencent.ep.pushmanu.impl.vendor.xiaomi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ep.pushmanu.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.xiaomi.mipush.sdk.aa_2;
import com.xiaomi.mipush.sdk.ac_2;
import com.xiaomi.mipush.sdk.s_2;

import java.util.List;
import java.util.Map;

public class XiaomiPushReceiver extends s_2 {
    private static final String TAG = "PushManu_Xiaomi";

    /**
     * Each callback retries the lookup while this is null, so a client that appears after the
     * receiver was created is still picked up.
     */
    private ManufacturePushClient mClient;
    /**
     * These hold arguments from the latest successful command result; within this class they are
     * only written and logged.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mTopic;  //订阅/取消订阅通知结果

    @Override
    public void onReceivePassThroughMessage(Context context, ac_2 message) {
        Log.i(TAG, "receive xiaomi manu push, message: " + message.toString());
        String param = message.c();
        // A null or empty payload from c() is ignored without looking up the client.
        if (!TextUtils.isEmpty(param)) {
            if (mClient == null) {
                mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            }
            if (mClient != null) {
                mClient.onPassThroughMessageReceived(param);    //透传消息
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, ac_2 message) {
        Log.i(TAG, "xiaomi onNotificationMessageArrived is called. " + message.toString());
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }
        if (mClient != null) {
            // The message is converted only when a client exists.
            mClient.onNotificationMsgEvent(context, toTMFPushMessage(message), 1);    // 1-arrived
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, ac_2 message) {
        Log.i(TAG, "xiaomi onNotificationMessageClicked is called. " + message.toString());
        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
        }
        if (mClient != null) {
            mClient.onNotificationMsgEvent(context, toTMFPushMessage(message), 3);    // 3-click
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, aa_2 message) {
        Log.i(TAG, "xiaomi onReceiveRegisterResult is called. " + message.toString());

        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] >>> command=" + message.a()
                + " resultCode=" + message.c() + " reason=" + message.d()
                + " thread=" + Thread.currentThread().getName()
                + "\nStack:" + Log.getStackTraceString(new Throwable("DIAG_STACK_XiaomiReceiver")));

        String command = message.a();
        List<String> arguments = message.b();
        // Null when the result carries no arguments, in which case a successful register passes
        // null to onToken.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = "";

        if (mClient == null) {
            mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] lazy init mClient=" + mClient);
        }

        // Only the register command reaches the client; for any other command the log just holds
        // d().
        if ("register".equals(command)) {
            // A zero c() counts as success: the first argument becomes mRegId and goes to onToken.
            // Any throwable from the client is caught and logged so it cannot escape the callback.
            if (message.c() == 0) {
                mRegId = cmdArg1;
                log = "Register push success. mRegId = " + mRegId;
                Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] SUCCESS, mRegId=" + mRegId);
                if (mClient != null) {
                    Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] calling mClient.onToken(" + mRegId + ")");
                    try {
                        mClient.onToken(mRegId);
                        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] mClient.onToken OK");
                    } catch (Throwable t) {
                        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] mClient.onToken THREW!", t);
                    }
                } else {
                    Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] mClient is NULL, skip onToken!");
                }
            } else {
                // The failure report is sent even when no client is available.
                EventReportHelper.getInstance().reportTokenFailed(message.c(), message.d());
                Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] FAILURE, resultCode=" + message.c());
                log = "Register push fail.";
            }
            // Any nonzero c() also goes to onRegisterFailed together with d(); this step is
            // skipped when the client is null.
            if (message.c() != 0) {
                Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] calling mClient.onRegisterFailed(" + message.c() + ", " + message.d() + ")");
                if (mClient != null) {
                    try {
                        mClient.onRegisterFailed(message.c(), message.d());
                        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] mClient.onRegisterFailed OK");
                    } catch (Throwable t) {
                        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] mClient.onRegisterFailed THREW!", t);
                    }
                }
            } else {
                Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] register success, skip onRegisterFailed");
            }
        } else {
            log = message.d();
        }
        Log.i(TAG, "xiaomi onReceiveRegisterResult log: " + log);
        Log.e("ANDROID_LOG_DIAG", "[XiaomiReceiver.onReceiveRegisterResult] <<< EXIT");
    }

    @Override
    public void onCommandResult(Context context, aa_2 message) {
        Log.i(TAG, "xiaomi onCommandResult is called. " + message.toString());
        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only accept-time reads a second argument; with arguments [x, y] it stores x and y and
        // logs "Set accept time x - y success."
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = "";
        if ("register".equals(command)) {
            if (message.c() == 0) {
                mRegId = cmdArg1;
                log = "Register push success. mRegId = " + mRegId;
            } else {
                log = "Register push fail， mRegId = " + cmdArg1 + ", reason：" + message.d();
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0) {
                mAlias = cmdArg1;
                log = "Set alias " + mAlias + " success.";
            } else {
                log = "Set alias fail for " + message.d() + ".";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0) {
                // Unset results store the returned argument just as set results do, so mAlias
                // keeps a value after an unset.
                mAlias = cmdArg1;
                log = "Unset alias " + mAlias + " success.";
            } else {
                log = "Unset alias fail for " + message.d() + ".";
            }
        } else if ("set-account".equals(command)) {
            if (message.c() == 0) {
                mAccount = cmdArg1;
                log = "Set account " + mAccount + " success.";
            } else {
                log = "Set account fail for " + message.d() + ".";
            }
        } else if ("unset-account".equals(command)) {
            if (message.c() == 0) {
                mAccount = cmdArg1;
                log = "Unset account " + mAccount + " success.";
            } else {
                log = "Unset account fail for " + message.d() + ".";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
                log = "Subscribe topic " + mTopic + " success.";
            } else {
                log = "Subscribe topic fail for " + message.d() + ".";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
                log = "Unsubscribe topic " + mTopic + " success.";
            } else {
                log = "Unsubscribe topic fail for " + message.d() + ".";
            }
        } else if ("accept-time".equals(command)) {
            if (message.c() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "Set accept time " + mStartTime + " - " + mEndTime + " success.";
            } else {
                log = "Set accept time fail for " + message.d() + ".";
            }
        } else {
            log = message.d();
        }
        Log.i(TAG, "xiaomi onCommandResult log: " + log);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.w(TAG, "xiaomi onRequirePermissions is called. need permission" + arrayToString(permissions));
        if (Build.VERSION.SDK_INT >= 23) {

            if (context.getApplicationInfo().targetSdkVersion >= 23) {
                Log.w(TAG, "xiaomi onRequirePermissions SDK_INT >= 23");
            }
        }
    }

    /**
     * Puts a space before the entries and one after each, so [a, b] gives " a b " and an empty
     * array gives " "; a null array throws NullPointerException.
     */
    public String arrayToString(String[] permissions) {
        String s = " ";
        for (String permission : permissions) {
            s += permission + " ";
        }
        return s;
    }

    /**
     * Title and content come from i() and h(), the id comes from f(), and source is always 2. The
     * jump type starts at 4 and changes only when the extras map exists. A non-empty intent_uri
     * wins over web_uri, giving 1 for exactly LAUNCHER and 3 for anything else, with no check that
     * it starts with intent; otherwise a non-empty web_uri gives 2. For example {intent_uri:
     * LAUNCHER, web_uri: u} yields type 1 and parameter LAUNCHER.
     */
    private TMFPushMessage toTMFPushMessage(ac_2 message) {
        TMFPushMessage target = new TMFPushMessage();
        target.setTitle(message.i());
        target.setContent(message.h());
        // 1: launcher, 2: web, 3: intent, 4: default
        target.setJumpType(4);
        Map<String, String> extra = message.l();
        if (extra != null) {
            String intentUri = extra.get("intent_uri");
            String webUri = extra.get("web_uri");
            if (!TextUtils.isEmpty(intentUri)) {
                if ("LAUNCHER".equals(intentUri)) {
                    target.setJumpType(1);
                } else {
                    target.setJumpType(3);
                }
                target.setJumpParam(intentUri);
            } else if (!TextUtils.isEmpty(webUri)) {
                target.setJumpType(2);
                target.setJumpParam(webUri);
            }
            // Both are copied even when the keys are absent, leaving null in the message; with no
            // extras map at all they are never set.
            target.setJsonExtra(extra.get("custom_kv"));
            target.setTmfKv(extra.get("tmf_kv"));
        }
        target.setSource(2);
        target.setNotifyId(message.f());
        Log.i(TAG, "MiPushMessage to :" + target.toString());
        return target;
    }

}
