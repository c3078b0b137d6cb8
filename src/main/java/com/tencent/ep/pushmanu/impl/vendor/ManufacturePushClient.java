/*
 * Abstract base for vendor push integrations that forwards vendor callbacks to the business
 * IPushRcvService and reports each step. manufactureInit stores the context and service, then
 * calls the subclass hook onManufactureInit. Notification arrival and click callbacks are
 * forwarded with the message's cmd, bid and JSON extra, may launch a jump, and are reported
 * through EventReportHelper and PushReporterV2. Pass-through data is verified with a double MD5
 * check and, for "notification" data, triggers a shark request. Token callbacks are forwarded, and
 * a changed token is persisted in PushPrefs before onNewToken is called. Most callbacks use
 * mBusinessPushService, so manufactureInit has to succeed first.
 */
package com.tencent.ep.pushmanu.impl.vendor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.ep.pushmanu.api.TMFPushMessage;
import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.impl.GlobalConstants;
import com.tencent.ep.pushmanu.impl.PushReporterV2;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper.EventId;
import com.tencent.tmf.push.impl.JumpHandler;
import com.tencent.tmf.push.impl.PushPrefs;

import app.util.Md5Utils;
import shark.SharkCallback;
import shark.SharkService2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ManufacturePushClient {

    private static final int Cmd_SCPushNormalMsg = 13406;
    private static final int Cmd_NoticePush = 160;

    private static final String TAG = "PushManu_PushClient";

    private final EventReportHelper mReporter = EventReportHelper.getInstance();

    private IPushRcvService mBusinessPushService;

    private Activity mMainActivity = null;

    private Context mContext = null;

    public abstract void onManufactureInit(Context context);

    public Activity getActivity() {
        return this.mMainActivity;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * If either argument is null nothing is stored and onManufactureInit is not called. The fields
     * are set before the hook so the subclass can already use getContext inside it.
     */
    public void manufactureInit(Context context, IPushRcvService service) {
        if (context == null || service == null) {
            Log.e(TAG, "failed to init manufacture push," + " context is null");
            return;
        }
        mContext = context;
        mBusinessPushService = service;
        onManufactureInit(context);
    }

    /**
     * Empty hook that setActivity calls after storing the activity; subclasses override it to
     * react.
     */
    public void onActivityChanged(final Activity activity) {
    }

    /**
     * Only event 1 (forwarded as an arrival) and event 3 (forwarded as a click, with an optional
     * jump) are handled; any other value is just logged. mBusinessPushService is called without a
     * null check, so manufactureInit must have run first.
     */
    public void onNotificationMsgEvent(
            Context context, final TMFPushMessage message, int event) {
        if (message == null) {
            Log.e(TAG, "onNotificationMsgEvent with null TMFPushMessage!");
            return;
        }

        Log.i(TAG, "onNotificationMsgEvent=" + event + "," + message.toString());

        String jsonExtra = message.getJsonExtra();
        final int cmd = message.getCmd();
        final int bid = message.getBid();

        if (event == 1) {
            Log.i(TAG, "onNotificationMsgArrived cmd:" + cmd);
            Log.i(TAG, "onNotificationMsgArrived bid:" + bid);
            Log.i(TAG, "onNotificationMsgArrived jsonExtra:" + jsonExtra);
            mBusinessPushService.onNotificationMsgArrived(cmd, bid, jsonExtra);
            mReporter.reportMessageEvent(EventId.Event_AppReceived,
                    String.valueOf(message.getNotifyId()), "");
        } else if (event == 3) {
            Log.i(TAG, "onNotificationMsgClicked cmd:" + cmd);
            Log.i(TAG, "onNotificationMsgClicked bid:" + bid);
            Log.i(TAG, "onNotificationMsgClicked jsonExtra:" + jsonExtra);

            String extraJson = "";
            // A click whose extra starts with "errorCode=" carries a vendor error rather than
            // business data, so the business service gets cmd 0, bid 0 and an empty string
            // instead.
            if (jsonExtra != null && jsonExtra.startsWith("errorCode=")) {
                String[] parts = jsonExtra.split("=");
                try {
                    // For an extra of exactly "errorCode=", split returns one element, so parts[1]
                    // throws and the catch only prints the trace.
                    extraJson = parts[1];

                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // 这里是厂商push错误信息
                mBusinessPushService.onNotificationMsgClicked(0, 0, "");
            } else {

                // The business service always receives a non-null string for a normal click.
                if (jsonExtra == null) {
                    jsonExtra = "";
                }

                Log.d(TAG, "has no json data");

                mBusinessPushService.onNotificationMsgClicked(cmd, bid, jsonExtra);
            }
            mReporter.reportMessageEvent(EventId.Event_MsgClick,
                    String.valueOf(message.getNotifyId()), "");
        }
        // The jump runs only on clicks with a non-zero jump type. Its outcome picks the code
        // passed to reportNCEvent (1 on success, 5 on failure) and chooses between Event_MsgJumpOk
        // and Event_MsgJumpErr.
        if (event == 3 && message.getJumpType() != 0) {
            boolean jumpSucceed =
                    JumpHandler.launch(context, message.getJumpType(),
                            message.getJumpParam());
            PushReporterV2.getInstance().reportNCEvent(message, event,
                    jumpSucceed ? 1 : 5);
            mReporter.reportMessageEvent(jumpSucceed ? EventId.Event_MsgJumpOk :
                            EventId.Event_MsgJumpErr,
                    String.valueOf(message.getNotifyId()), "");
        }
    }

    /**
     * Hashes twice and compares with the sender's value: for tid "abc", pushId 7 and seq 3, it
     * takes md5Hex("abc7"), appends "3", hashes that string, and requires the result to equal
     * remoteCheck exactly.
     */
    private boolean checkPushMsg(String tid, long seq, long pushId, String remoteCheck) {
        String md5Result = Md5Utils.md5Hex(Md5Utils.md5Hex(tid + pushId) + seq);
        Log.d(TAG, "push msg md5 result=" + md5Result);
        return md5Result.equals(remoteCheck);
    }

    public void onRegisterFailed(long errorCode, String errorReason) {
        Log.d(TAG, "onRegisterFailed errorCode: " + errorCode + ", errorReason: " + errorReason);

        Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onRegisterFailed] >>> errorCode=" + errorCode
                + " errorReason=" + errorReason
                + " thread=" + Thread.currentThread().getName()
                + " mBusinessPushService=" + (mBusinessPushService != null
                ? mBusinessPushService.getClass().getName() : "NULL"));

        try {
            // Any Throwable from the business callback, including one from a null service, is
            // caught and logged so it never reaches the vendor caller.
            mBusinessPushService.onRegisterFailed(errorCode, errorReason);
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onRegisterFailed]"
                    + " mBusinessPushService.onRegisterFailed OK");
        } catch (Throwable t) {
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onRegisterFailed]"
                    + " mBusinessPushService.onRegisterFailed THREW!", t);
        }
    }

    /**
     * Expects a JSON object with string fields "data" and "tmf_kv"; a parse failure or missing
     * field is caught here and the message is dropped.
     */
    public void onPassThroughMessageReceived(String data) {
        Log.i(TAG, "onReceivePushMsg msg=" + data);
        JSONObject reqJson;
        try {
            reqJson = new JSONObject(data);
            resolvePushMsg(reqJson.getString("data"),
                    reqJson.getString("tmf_kv"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void resolvePushMsg(String dataStr, String tmfKv) {
        Log.d(TAG, "resolvePushMsg data:" + dataStr + ",tmf_kv:" + tmfKv);
        String tid = "";
        String checkStr = "";
        long pushId = 0;
        long sno = 0;
        int bizId = 0;

        // On a JSONException the fields keep their defaults ("" and 0) and the MD5 check below
        // runs with them. A NumberFormatException from the parse calls is not caught here and
        // propagates to the caller.
        try {
            JSONObject dataObject = new JSONObject(tmfKv);
            tid = dataObject.getString("t_tid");
            sno = Long.parseLong(dataObject.getString("t_sno"));
            bizId = Integer.parseInt(dataObject.getString("t_biz"));
            pushId = Long.parseLong(dataObject.getString("t_pushid"));
            checkStr = dataObject.getString("t_check");
        } catch (JSONException e) {
            Log.w(TAG, "resolvePushMsg exception:" + e.getMessage());
            e.printStackTrace();
        }

        Log.d(TAG,
                "data:" + dataStr + ", t_tid:" + tid + ", t_sno:" + sno + ", t_pushId:"
                        + pushId
                        + ", t_check:" + checkStr);

        // Messages whose check value does not match the recomputed hash are dropped before any
        // network request is made.
        if (!checkPushMsg(tid, sno, pushId, checkStr)) {
            Log.w(TAG, "push msg check md5 fail!");
            return;
        }

        if (!"notification".equals(dataStr)) {
            Log.w(TAG, "push data check fail! don't sendShark!");
            return;
        }

        SharkService2 sharkService2 = GlobalConstants.sSharkService;
        if (sharkService2 == null) {
            Log.e(TAG, "shark service is null");
            return;
        }

        Log.d(TAG, "start shark，ignore manu push msg.");
        // The request carries no payload and the callback only logs the result, so a failed
        // request has no further effect here.
        sharkService2.sendRequest(Cmd_NoticePush, null, null, 1024, new SharkCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode, PrileLia jce) {
                Log.d(TAG, "manu push notice server push onFinish");
                Log.i(TAG,
                        "seqNo:" + seqNo + "  cmdId:" + cmd + "  retCode:" + retCode
                                + "  dataRetCode:" + dataRetCode);
            }
        });

        // Runs whether or not the request succeeds, because it does not depend on the callback,
        // and reports the message fields under Cmd_SCPushNormalMsg.
        PushReporterV2.getInstance().reportPushMsgResult(sharkService2, tid, sno, pushId,
                bizId, Cmd_SCPushNormalMsg);
    }

    public void onToken(String manufacturePushToken) {
        Log.i(TAG, "onToken:" + manufacturePushToken);

        Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] >>> token=" + manufacturePushToken
                + " thread=" + Thread.currentThread().getName()
                + " mBusinessPushService=" + (mBusinessPushService != null
                ? mBusinessPushService.getClass().getName() : "NULL")
                + "\nStack:" + Log.getStackTraceString(new Throwable("DIAG_STACK_MfrPushClient_onToken")));

        // An empty or null token stops here, before the business service or PushPrefs is touched.
        if (TextUtils.isEmpty(manufacturePushToken)) {
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] token is EMPTY, return!");
            return;
        }

        if (mBusinessPushService != null) {
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] before mBusinessPushService.onToken(token)");
            try {
                mBusinessPushService.onToken(manufacturePushToken);
                Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] mBusinessPushService.onToken(token) OK");
            } catch (Throwable t) {
                Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] mBusinessPushService.onToken(token) THREW!", t);
            }
        } else {
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] mBusinessPushService is NULL!");
        }

        String oldToken = PushPrefs.getInstance().getToken();
        Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] oldToken=" + oldToken
                + " equals=" + oldToken.equals(manufacturePushToken));

        // Only a token that differs from the one stored in PushPrefs is persisted and announced
        // through onNewToken; a repeated token triggers onToken alone.
        if (oldToken.equals(manufacturePushToken)) {
            // push token not changed!
        } else {
            PushPrefs.getInstance().setToken(manufacturePushToken);

            Log.i(TAG, "onNewToken:" + manufacturePushToken);
            Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] calling mBusinessPushService.onNewToken(" + manufacturePushToken + ")");
            try {
                // This call is not guarded by the null check above; the surrounding catch logs any
                // Throwable and the method still reaches its exit log.
                mBusinessPushService.onNewToken(manufacturePushToken);
                Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] onNewToken OK");
            } catch (Throwable t) {
                Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] onNewToken THREW!", t);
            }
        }

        Log.e("ANDROID_LOG_DIAG", "[MfrPushClient.onToken] <<< EXIT");
    }

    /**
     * The activity is stored before the hook runs, so getActivity already returns it inside
     * onActivityChanged.
     */
    public void setActivity(final Activity activity) {
        this.mMainActivity = activity;
        onActivityChanged(activity);
    }

}
