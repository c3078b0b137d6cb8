/*
 * Handles a start command by reporting why the app was woken, revalidating the stored login key
 * when an account is logged in, and taking in device identifiers passed by another app, then stops
 * itself. onStartCommand runs reportAwaken, which calls reportStartReason and refreshLoginKey and
 * schedules a delayed launcher-config load, and then obtainIdByOuter, which reads the extra
 * through getOuterDeviceInfo and passes it to saveDeviceInfoForShark. The identifier path decodes
 * Base64, decrypts with TccCryptor, parses JSON and fills only the values still missing from
 * SharkDeviceIdDao and SharedPrefsSettings. Work queued on the Timer and on BackgroundExecutor
 * keeps running after stopSelf returns.
 */
package com.tencent.qqpim.service;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.launcher3.LauncherAliasManager;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import account.login2.UserIdentityProcessor;
import login.provider.CloudFileOperator;
import app.callback.ErrorCallback;
import prefs.SharedPrefsSettings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.common.sharknetwork.dao.SharkDeviceIdDao;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.tcc.TccCryptor;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        FileLog.logDebug("DaemonService", "DaemonService onStartCommand");
        // Awaken reporting runs before identifier handling; "101" is passed through as the last
        // field of report 38113.
        reportAwaken(intent);
        obtainIdByOuter(intent, "101");
        // Stops at once; the timer task and background login check already queued are not
        // cancelled by this.
        stopSelf();
        FileLog.logInfo("DaemonService", "onStartCommand finish");
        return START_NOT_STICKY;
    }

    /**
     * A null intent returns before any report; a missing extra yields null, which
     * saveDeviceInfoForShark treats as empty, so only its final log line runs.
     */
    public static void obtainIdByOuter(Intent intent, String channel) {
        FileLog.logInfo("ID_TEST", "【DaemonService】obtainIDByOuter");
        if (intent == null) {
            return;
        }
        String outerDeviceInfo = getOuterDeviceInfo(intent);
        FileLog.logInfo("ID_TEST", "outerDeviceInfo = " + outerDeviceInfo);
        saveDeviceInfoForShark(outerDeviceInfo,channel);
    }

    /**
     * Fills stored values without replacing them. The oaid is written only when the stored one is
     * empty and the decoded one is not. The imei is written only when the stored value fails
     * isValidImei and the decoded one passes. The raw input string is kept only after a full
     * decode. The outer catch keeps any Throwable from reaching the caller.
     */
    public static void saveDeviceInfoForShark(String outerDeviceInfo, String source) {
        FileLog.logInfo("ID_TEST", "【SPUtil】saveDeviceInfoForShark");
        try {
            if (!TextUtils.isEmpty(outerDeviceInfo)) {
                String imei = null;
                String oaid = null;
                boolean decoded = false;
                // Any failure in Base64, decryption, gbk decoding or JSON parsing leaves imei and
                // oaid null and decoded false, but report 38113 below is still sent.
                try {
                    byte[] infoEnc = Base64.decode(outerDeviceInfo, Base64.DEFAULT);
                    String jsonStr = new String(TccCryptor.decrypt(infoEnc, null), "gbk");
                    FileLog.logInfo("ID_TEST", "jsonStr:" + jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // optString returns "" for a missing key, so the isEmpty checks below cover
                    // both missing and blank values.
                    imei = jsonObject.optString("key1");
                    oaid = jsonObject.optString("key2");
                    decoded = true;
                    FileLog.logInfo("ID_TEST", "imei = " + imei + ", oaid = " + oaid);
                } catch (Throwable th) {
                    FileLog.logException("ID_TEST", th);
                }

                String oaidSp = SharkDeviceIdDao.getInstance().getOaid();
                String imeiSp = SharedPrefsSettings.getInstance().getString("USER_DEVICE_IMEI_INFO", "");
                FileLog.logInfo("ID_TEST", "imeiSp = " + imeiSp + ", oaidSp = " + oaidSp);

                // Flags are "1" or "0"; hasAllowed is sent as "true" or "false". Example: a failed
                // decode with nothing stored sends "0","0",<allowed>,"0","0",source.
                SoftUseUploadController.reportStringParams(38113, false,
                        TextUtils.isEmpty(oaid) ? "0" : "1", TextUtils.isEmpty(oaidSp) ? "0" : "1",
                        String.valueOf(PrivacyDialogActivity.hasAllowed()),
                        PlatformInfo.isValidImei(imei) ? "1" : "0",
                        PlatformInfo.isValidImei(imeiSp) ? "1" : "0", source);

                if (TextUtils.isEmpty(oaidSp)) {
                    // Counted whenever the stored oaid is empty, even when there is nothing to
                    // fill it with; 38115 counts only an actual save.
                    SoftUseUploadController.reportCount(38114,false);
                    if (!TextUtils.isEmpty(oaid)) {
                        FileLog.logInfo("ID_TEST", "update oaid success !");
                        SharkDeviceIdDao.getInstance().saveOaid(oaid);
                        SoftUseUploadController.reportCount(38115,false);
                    }
                }

                // A stored imei that already passes isValidImei is never overwritten; the update
                // time is recorded with the new value.
                if (!PlatformInfo.isValidImei(imeiSp) && PlatformInfo.isValidImei(imei)) {
                    FileLog.logInfo("ID_TEST", "update imei success !");
                    SharedPrefsSettings.getInstance().putString("USER_DEVICE_IMEI_INFO", imei);
                    SharedPrefsSettings.getInstance().putLong("LAST_TIME_UPDATE_DEVICE_IMEI", System.currentTimeMillis());
                }
                // decoded is true once the JSON parsed, so the raw string is stored even when both
                // keys were empty.
                if (decoded) {
                    SharkDeviceIdDao.getInstance().putString("key_c_p_i", outerDeviceInfo);
                }
            }
            FileLog.logInfo("ID_TEST", "ep catfish device info saved:" + outerDeviceInfo);
        } catch (Throwable th) {
            FileLog.logException("ID_TEST", th);
        }
    }

    /**
     * Any exception while reading the extra is swallowed and gives null, the same result as a
     * missing extra.
     */
    public static String getOuterDeviceInfo(final Intent intent) {
        String deviceInfo = null;
        try {
            if ((null != intent) && intent.hasExtra("outer_device_info")) {
                deviceInfo = intent.getStringExtra("outer_device_info");
            }
        } catch (final Exception e) {
        }
        return deviceInfo;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Reports only when sdk_id is not blank or platform_id equals "epbooster". Report 261923 is
     * sent in that case even if the extra JSON is absent or fails to parse. With a missing
     * channel_id, the string concatenation makes qqInt "null".
     */
    private void reportStartReason(final Intent intent) {
        if (intent != null) {
            String backgroundEp = intent.getStringExtra("sdk_id");
            String backgroundEpBooster = intent.getStringExtra("platform_id");
            String outerExtras = intent.getStringExtra("outer_extra_param");
            if (!StringUtil.isBlank(backgroundEp) || ("epbooster".equals(backgroundEpBooster))) {
                String epQqVersion = intent.getStringExtra("channel_id");
                String mainReason = "44040192";
                String qqInt = "" + epQqVersion;
                android.util.Log.d("DaemonService", "extraJsonStr = " + outerExtras);
                if (!StringUtil.isBlank(outerExtras)) {
                    try {
                        JSONObject objectStr = new JSONObject(outerExtras);

                        String guid = objectStr.optString("guid");
                        // Stays "" when mainReason is absent, so reports 274033 and 273284 get ""
                        // while 261923 keeps the default.
                        String outer_mainReason = "";
                        if (!TextUtils.isEmpty(objectStr.optString("mainReason"))) {
                            outer_mainReason = objectStr.optString("mainReason");
                            mainReason = outer_mainReason;
                        }

                        String mqqStatus = "";
                        // optBoolean defaults to false, so a missing mqq_is_alive reports "1", the
                        // same as an explicit false.
                        if (!objectStr.optBoolean("mqq_is_alive")) {
                            mqqStatus = "1";
                        } else {
                            mqqStatus = "0";
                        }
                        boolean isFirstStartUp = SharedPrefsSettings.getInstance().getBoolean("IS_FIRST_START_UP", true);
                        android.util.Log.d("DaemonService", "featureId = 274033,isFirstStartUp = " + isFirstStartUp);
                        SoftUseUploadController.reportStringParams(274033, false, outer_mainReason, epQqVersion, mqqStatus, guid);
                        // IS_FIRST_START_UP is cleared right after, so 273284 is sent only on the
                        // first such start until the flag is reset.
                        if (isFirstStartUp) {
                            SoftUseUploadController.reportStringParams(273284, false, outer_mainReason, epQqVersion, mqqStatus, guid);
                            SharedPrefsSettings.getInstance().putBoolean("IS_FIRST_START_UP", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        android.util.Log.d("DaemonService", "excep = " + e.getMessage());
                    }
                }
                SoftUseUploadController.reportStringParams(261923, false, mainReason, qqInt);
            }
        }
    }

    private void reportAwaken(Intent intent) {
        FileLog.logInfo("DaemonService", "reportAwaken");
        // Stays 0 for a null intent, an empty channel_id or a non-numeric one: "12" gives 12,
        // while "abc" throws, is logged, and leaves 0.
        int idInt = 0;
        String action = "";
        if (intent != null) {
            try {
                String idString = intent.getStringExtra("channel_id");
                if (!TextUtils.isEmpty(idString)) {
                    idInt = Integer.parseInt(idString);
                }
            } catch (Exception e) {
                FileLog.logError("DaemonService", e.toString());
            }
            // getAction can return null; the empty check below replaces null or "" with
            // "ACTION_IS_EMPTY".
            action = intent.getAction();
        }
        FileLog.logInfo("DaemonService", "idInt=" + idInt);
        // Runs even for a null intent, with idInt 0.
        BgCmdAccessor.onAutoStartup(42991616, idInt);
        if (TextUtils.isEmpty(action)) {
            action = "ACTION_IS_EMPTY";
        }
        SoftUseUploadController.reportCount(36365, false);
        SoftUseUploadController.reportStringParams(33220, false, action);
        reportStartReason(intent);
        // try get logon key
        refreshLoginKey(true);
        //check should show launcher
        LauncherAliasManager.getInstance().checkShowByAwaken();
        // One-shot timer: the task cancels its own timer on the first run so the thread ends, and
        // after 10000 ms it posts ensureConfigLoaded to the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LauncherAliasManager.getInstance().ensureConfigLoaded();
                    }
                });
            }
        }, 10000L);
    }

    /**
     * wackup true uses counters 37272, 37270 and 37271; false uses 37265, 37263 and 37264. When
     * logged out it only calls updateLoginState(false). When logged in, a background task starts
     * verifyLoginKey and a guid fetch followed by getUserIdentity3; the code does not order these
     * two callbacks.
     */
    private void refreshLoginKey(final boolean wackup) {
        if (AccountApiProvider.getAccount().isLogined()) {
            if (wackup) {
                SoftUseUploadController.reportCount(37272, false);
            } else {
                SoftUseUploadController.reportCount(37265, false);
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SoftUseUploadController.reportCount(37266, false);
                    CloudFileOperator.getInstance().verifyLoginKey(new ErrorCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // Only reporting: 0 gives 37267, -2 gives 37269, any other code 37268;
                            // no login state changes here.
                            switch (errorCode) {
                                case 0:
                                    SoftUseUploadController.reportCount(37267, false);
                                    break;
                                case -2:
                                    SoftUseUploadController.reportCount(37269, false);
                                    break;
                                default:
                                    SoftUseUploadController.reportCount(37268, false);
                                    break;
                            }
                        }
                    });
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                                @Override
                                public void onResult(int result) {
                                    // Result 0 marks the key valid and logged in, 2 marks it
                                    // invalid, logs out and clears the key; any other result
                                    // changes nothing.
                                    switch (result) {
                                        case 0:
                                            CloudFileOperator.getInstance().setLoginKeyValid(true);
                                            if (wackup) {
                                                SoftUseUploadController.reportCount(37270, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37263, false);
                                            }
                                            CloudFileOperator.getInstance().updateLoginState(true);
                                            break;
                                        case 2:
                                            CloudFileOperator.getInstance().setLoginKeyValid(false);
                                            if (wackup) {
                                                SoftUseUploadController.reportCount(37271, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37264, false);
                                            }
                                            CloudFileOperator.getInstance().updateLoginState(false);
                                            // The key is cleared with "" after the state is set to
                                            // logged out.
                                            AccountApiProvider.getAccount().setLoginKey("");
                                            FileLog.logInfo("DaemonService", "RESULT_LOGINKEY_EXPIRED setLoginKey null");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            CloudFileOperator.getInstance().updateLoginState(false);
        }
    }

}
