/*
 * Turns each broadcast this receiver gets into a background command sent through BgCmdAccessor,
 * either as a numbered command with a parameter or as a task id wrapped in a BgTaskParam. Before
 * dispatching, onReceive sets the account on UserAction and calls reportBroadcast, which fetches a
 * GUID asynchronously and sends an analytics event from the callback. Each call builds one
 * SharkSourceType preset with reason 29360128. Branches that send it set a source code first;
 * other branches forward the Intent itself or no payload. A null intent or empty action falls back
 * to command 4120 with source 6.
 */
package com.tencent.qqpim.apps.startreceiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.beacon.event.UserAction;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.qqpim.common.sharknetwork.dao.SharkSourceType;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.WakeLockUtil;

import java.util.HashMap;
import java.util.Map;

import account.AccountApiProvider;

import app.recommend.fetch.GuidCallback;

import app.recommend.fetch.SharkNetworkManager;

import app.report2.SoftUseUploadController;

/**
 * Keeps no fields, so nothing carries over between broadcasts; whatever a call learns leaves
 * through BgCmdAccessor or the GUID callback.
 */
public final class BelnoNorAllStartUpReceiver extends BroadcastReceiver {

    /**
     * Matches the action by exact string comparison, and the first matching branch wins. The
     * action strings are all distinct, so each action reaches at most one branch. Several actions
     * share a command and differ only by the source code they set or by the intent they forward.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo("BelnoNorAllStartUpReceiver", "onReceive()");

        // Runs before any report or dispatch in this call, including the early returns for a null
        // intent or empty action.
        UserAction.setQQ(AccountApiProvider.getAccount().getAccount());

        // A new object is built on every call, so a source set for one broadcast never leaks into
        // the next. Presetting the reason means branches that set only a source, such as the
        // null-intent path, still send reason 29360128.
        SharkSourceType sstype = new com.tencent.qqpim.common.sharknetwork.dao.SharkSourceType();
        sstype.setReason(29360128);

        // With no intent there is no action to read, so the call reports source 6 under command
        // 4120 and stops before reportBroadcast runs.
        if (intent == null) {
            sstype.setSource(6);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
            return;
        }

        String action = intent.getAction();
        // isEmpty is true for both null and "", so action is non-null when the equals calls below
        // run.
        if (TextUtils.isEmpty(action)) {
            sstype.setSource(6);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
            return;
        }
        FileLog.logInfo("BelnoNorAllStartUpReceiver", "BelnoNorAllStartUpReceiver Action = " + action);
        // Runs for every non-empty action, matched or not. reportBroadcast itself skips actions
        // containing "belnonor", so only the other broadcasts are reported.
        reportBroadcast(action);
        // Added, removed and replaced packages all go to command 5 with the whole intent. Only
        // ADDED also records two extra counts first.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // 添加应用，移除应用，替换应用是 5
            if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
                //自己添加打点
                SoftUseUploadController.reportCount(34089,false);
                // getDataString() is the intent's data URI, which for package broadcasts has the
                // form "package:<name>". It is sent as the single string parameter of event 34535.
                SoftUseUploadController.reportStringParams(34535,false,new String[]{intent.getDataString()});
            }
            BgCmdAccessor.sendCommandWithParam(5, intent);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) { // 开机广播 1
            BgCmdAccessor.sendCommandWithParam(1, intent);

        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
            BgCmdAccessor.sendCommandWithParam(2, intent);
        } else if (action.equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                   || action.equals(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                   || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            BgCmdAccessor.sendCommandWithParam(4, intent);
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "action.equals(Intent.ACTION_POWER_CONNECTED)");
            sstype.setReason(29360128);
            sstype.setSource(12);
            BgCmdAccessor.sendCommandWithParam(3, sstype);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            sstype.setReason(29360128);
            sstype.setSource(44);
            BgCmdAccessor.sendCommandWithParam(3, sstype);
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            sstype.setReason(29360128);
            sstype.setSource(45);
            BgCmdAccessor.sendCommandWithParam(3, sstype);
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            sstype.setReason(29360128);
            sstype.setSource(46);
            BgCmdAccessor.sendCommandWithParam(3, sstype);
        } else if (action.equals(Intent.ACTION_USER_PRESENT) ||
                   action.equals(Intent.ACTION_SCREEN_OFF) ||
                   action.equals(Intent.ACTION_SCREEN_ON)) {

            FileLog.logInfo("BelnoNorAllStartUpReceiver", "BelnoNorAllStartUpReceiver Intent.ACTION_USER_PRESENT = " + action);
            BgCmdAccessor.sendCommandWithParam(4121, intent);
        } else if (action.equals("com.tencent.belnonor.action.ALARM_CONTACT_SCHEDULE")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "联系人定时提醒闹钟来了");
        } else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_TIMING")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "推送的push闹钟来了");
            BgCmdAccessor.sendCommandWithParam(4099, intent);
        } else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_GET")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "拉取push闹钟来了");
            BgCmdAccessor.sendCommandWithParam(4100, intent);
        } else if (action.equals("com.tencent.belnonor.action.CHECK_CURRENTAPP")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "检查并上报最近运行软件闹钟来了");
            BgCmdAccessor.sendCommandWithParam(4102, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_PRE_DOWNLOAD")) {
            BgCmdAccessor.sendCommandWithParam(4103, intent);
        } else if (action.equals("com.tencent.belnonor.action.UPLOAD_SOFTUSE")) {
            BgCmdAccessor.sendCommandWithParam(4105, intent);
        } else if (action.equals("com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE")) {
            BgCmdAccessor.sendCommandWithParam(4106, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_QQ_LOGIN_STATE")) {
            BgCmdAccessor.sendCommandWithParam(4107, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_WX_LOGIN_STATE")) {
            BgCmdAccessor.sendCommandWithParam(4132, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_ACCOUNT_FACE")) {
            BgCmdAccessor.sendCommandWithParam(4133, intent);
        } else if (action.equals("com.tencent.belnonor.action.LOGIN_QQ")) {
            BgCmdAccessor.sendCommandWithParam(4108, intent);
        } else if (action.equals("com.tencent.belnonor.action.LOGIN_WX")) {
            BgCmdAccessor.sendCommandWithParam(4128, intent);
        } else if (action.equals("com.tencent.belnonor.action.LOGIN_PHONE")) {
            BgCmdAccessor.sendCommandWithParam(4137, intent);
        } else if (action.equals("com.tencent.belnonor.action.LOGOUT_QQ")) {
            BgCmdAccessor.sendCommandWithParam(4109, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_QQ_LOGIN_KEY")) {
            BgCmdAccessor.sendCommandWithParam(4110, intent);
        } else if (action.equals("com.tencent.belnonor.action.DO_BELNONOR_SOURCE")) {
            BgCmdAccessor.sendCommandWithParam(4176, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_ACT_TOKEN")) {
            // 请求activity token
            BgCmdAccessor.sendCommandWithParam(4139, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_NETWORK_TYPE")) {
            // 网络类型上报
            BgCmdAccessor.sendCommandWithParam(4143, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_WX_MINNIAPP_TOKEN")) {
            // 请求MinniApp token
            BgCmdAccessor.sendCommandWithParam(8245, intent);
        } else if (action.equals("com.tencent.qqpim.action.GET_LOCAL_CONTACT_COUNT")) {
            // 上报本地联系人数
            BgCmdAccessor.sendCommandWithParam(4145, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_APP_LIST")) {
            // 上报三方应用列表
            BgCmdAccessor.sendCommandWithParam(4147, intent);
        } else if (action.equals("com.tencent.belnonor.action.DOWNLOAD_IMAGE")) {
            // 下载图片
            BgCmdAccessor.sendCommandWithParam(4148, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_WX_LOGIN_KEY")) {
            BgCmdAccessor.sendCommandWithParam(4134, intent);
        } else if (action.equals("com.tencent.belnonor.action.GET_GUID")) {
            BgCmdAccessor.sendCommandWithParam(4111, intent);
        } else if (action.equals("com.tencent.belnonor.action.AUTO_BACKUP")) {
            FileLog.logInfo("BACKUP", "ACTION_AUTO_BACKUP");
            BgCmdAccessor.sendCommandWithParam(4114, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_BIRTHDAY")) {
            BgCmdAccessor.sendCommandWithParam(4127, intent);
        } else if (action.equals("com.tencent.belnonor.action.REMIND_SOFT_INSTALL")) {
            BgCmdAccessor.sendCommandWithParam(4115, intent);
        } else if (action.equals("com.tencent.belnonor.action.CHECK_CONTACT_PERMISS")) {
            BgCmdAccessor.sendCommandWithParam(4116, intent);
        } else if (action.equals("com.tencent.qqpim.action.WAKEUP_SOFTWARE_LOCK_SERVER")) {
            // Uses the same command 4120 as the null-intent fallback, but with source 30 instead
            // of 6.
            sstype.setSource(30);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals("com.tencent.belnonor.action.DIALOG_AD")) {
            BgCmdAccessor.sendCommandWithParam(4118, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_NOTIFY")) {
            BgCmdAccessor.sendCommandWithParam(4175, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_FRIST_INSTALL_NOTIFY")) {
            // 分发礼包安装通知
            BgCmdAccessor.sendCommandWithParam(4177, intent);
        } else if (action.equals("com.tencent.belnonor.action.LOGIN")) {
            BgCmdAccessor.sendCommandWithParam(4119, intent);
        } else if (action.equals(Intent.ACTION_MEDIA_CHECKING)
                || action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            sstype.setReason(29360128);
            sstype.setSource(36);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            sstype.setReason(29360128);
            sstype.setSource(37);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals("android.provider.Telephony.SMS_RECEIVED")
                 || action.equals("android.provider.Telephony.SMS_RECEIVED2")
                 || action.equals("android.provider.Telephony.GSM_SMS_RECEIVED")
                 || action.equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
            sstype.setReason(29360128);
            sstype.setSource(38);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals("android.intent.action.ANY_DATA_STATE")) {
            sstype.setReason(29360128);
            sstype.setSource(39);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            sstype.setReason(29360128);
            sstype.setSource(40);
            BgCmdAccessor.sendCommandWithParam(4120, sstype);
        } else if (action.equals("com.tencent.belnonor.action.DSK_DOCTOR_DETECT_TASK")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "ACTION_ALARM_DSK_DOCTOR_DETECT_TASK");
            // The cast makes null a Parcelable, so the Parcelable overload of sendCommandWithParam
            // is chosen and these commands carry no payload.
            BgCmdAccessor.sendCommandWithParam(4124, (Parcelable) null);
        } else if (action.equals("com.tencent.belnonor.action.WAKEUP_SHORTCUT_RESULT")) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "ACTION_ALARM_WAKEUP_CHECK_SHORTCUT_RESULT");
            BgCmdAccessor.sendCommandWithParam(4125, (Parcelable) null);
        } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            FileLog.logInfo("BelnoNorAllStartUpReceiver", "ACTION_AUDIO_BECOMING_NOISY_FOR_OPPO");
            // Counts event 32943 before sending command 4131 with no payload.
            SoftUseUploadController.reportCount(32943, false);
            BgCmdAccessor.sendCommandWithParam(4131, (Parcelable) null);
        } else if (action.equals("com.tencent.belnonor.action.REFRESH_BUSINESS")) {
            BgCmdAccessor.sendCommandWithParam(4136, (Parcelable) null);
        } else if (action.equals("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO")) {
            BgCmdAccessor.sendCommandWithParam(4140, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_DOWNLOAD_FOR_WEBVIEW")) {
            BgCmdAccessor.sendCommandWithParam(4141, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_ADD_FEATURE")) {
            BgCmdAccessor.sendCommandWithParam(4142, intent);
        } else if (action.equals("com.tencent.belnonor.action.ACTION_PAUSE_DOWNLOAD_FOR_WEBVIEW")) {
            // The four web-view download actions use sendTask with ids 9966 to 9969 instead of a
            // command number. The intent is wrapped as the task parameter through
            // TaskParamBuilder.
            BgCmdAccessor.sendTask(9966,new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.ACTION_CONTINUE_DOWNLOAD_FOR_WEBVIEW")) {
            BgCmdAccessor.sendTask(9967,new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.ACTION_INSTALL_APP_FOR_WEBVIEW")) {
            BgCmdAccessor.sendTask(9968,new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW")) {
            BgCmdAccessor.sendTask(9969,new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.FILE_DATA")) {
            // From here on, actions map to task ids 102 to 110, skipping 106, and each forwards
            // its intent the same way.
            BgCmdAccessor.sendTask(102, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.OPEN_VIP_RESULT")) {
            BgCmdAccessor.sendTask(103, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.qqpim.action.OPEN_URL")) {
            BgCmdAccessor.sendTask(104, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.action.WX_MINNIAPP_TOKEN_RESULT")) {
            BgCmdAccessor.sendTask(105, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.ACTION_GET_VIP_INFO")) {
            BgCmdAccessor.sendTask(107, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.ACTION_OPEN_VIP")) {
            BgCmdAccessor.sendTask(108, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.ACTION_VIP_PAGE_FINISH")) {
            BgCmdAccessor.sendTask(109, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else if (action.equals("com.tencent.belnonor.ACTION_SEARCH_NUMS")) {
            BgCmdAccessor.sendTask(110, new BgTaskParam.TaskParamBuilder().setParam(intent).build());
        } else {
            // An action that matches no branch ends here and sends command 0 without the intent,
            // so its extras and data are not passed on.
            BgCmdAccessor.sendCommandWithParam(0, (Parcelable) null);
        }
    }

    /**
     * Reports a received broadcast as a UserAction event once a GUID is available. The event is
     * sent from the callback, so it may arrive after onReceive has returned. action is final so
     * the anonymous callback can capture it. Exceptions thrown while starting the fetch are
     * caught, so the dispatch in onReceive still runs.
     */
    private static void reportBroadcast(final String action) {
        try {
        // Blank actions are skipped, and so is any action containing "belnonor", such as
        // "com.tencent.belnonor.action.LOGIN". Actions that only contain "qqpim" are still
        // reported.
        if (StringUtil.isBlank(action) || action.contains("belnonor")) {
            return;
        }
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    Map<String, String> map = new HashMap<>();
                    // Sorts devices into two labels by API level, compared against
                    // Build.VERSION_CODES.O (26). For example, SDK 28 gets the first label and SDK
                    // 25 gets the second.
                    map.put("BelnoNor_Static_Receiver_android_api", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "大于等于8.0" : "8.0以下");
                    map.put("BelnoNor_Static_Receiver_Broadcast", StringUtil.nullToEmpty(action));
                    map.put("BelnoNor_Static_Receiver_Guid", guid);
                    map.put("BelnoNor_Static_Receiver_Manufactor", PlatformInfo.getManufacturer());
                    // Boolean.toString turns the result of shouldAcquireStaticLock() into "true"
                    // or "false" for the string-valued map.
                    map.put("BelnoNor_Static_Receiver_Need_997", Boolean.toString(WakeLockUtil.shouldAcquireStaticLock()));
                    UserAction.onUserAction("BelnoNor_Static_Receiver", true, -1, -1, map, true);
                }
            });
        } catch (Exception e) {
            // On failure, only the stack trace is printed and no event is sent.
            e.printStackTrace();
        }
    }
}
