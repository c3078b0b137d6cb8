/*
 * Serves remote requests for a login token, the sync status and the number of apps not yet backed
 * up. Each reply goes through a ShareCallback and carries a KEY_RET_CODE in its DataEntity.
 * getToken and fetchTokenAndBind both send request 7001 through SharkNetworkManager, with a
 * TokenInfo built from the IMEI, the synced app id, the login key and the account. getToken stores
 * its callback in a shared field that responseCallback and notifyResultCode read later, so replies
 * go to whichever callback was stored last. fetchTokenAndBind keeps the returned token in a field,
 * binds a service, sends the token over the ITmsConnection and then unbinds. getNotBackupAppNum
 * encodes and encrypts a request packet, then sends it on the background executor.
 */
package app.share3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.model3.CollectResult;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.pridano.SoftwareUtils;
import app.util.WupUtils;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.tmsecurelite.base.ITmsConnection;
import com.tencent.tmsecurelite.commom.TmsServiceHelper;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import prefs.SharedPrefsSettings;
import protocol2.ResultInfo;
import protocol2.TokenInfo;
import BELNONOR.ExtraItem;
import BELNONOR.RecoverSoftInfo;
import BELNONOR.ObterelRequest;
import BELNONOR.ObterelResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class ShareTokenHandler {

    /**
     * Assigned only in fetchTokenAndBind's response handler and read when the service connects, so
     * it must be set before bindService is called.
     */
    private String token;
    /**
     * Set in onServiceConnected and cleared to null in onServiceDisconnected.
     */
    private ITmsConnection connection;
    /**
     * Written by getToken. notifyTokenResult and notifyResultCode skip the reply and its counter
     * when it is null.
     */
    private ShareCallback callback;

    /**
     * Maps the result of getToken's request to a reply. Transport ret 0 with a ResultInfo whose
     * resultCode is 0 returns the token. Result codes 1 to 8 are passed through as KEY_RET_CODE.
     * Any other code, a response that is not a ResultInfo, or a nonzero ret becomes code 1. For
     * example, ret 0 with resultCode 12 leads to notifyResultCode(1).
     */
    private final ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onFinish(int requestId, int seqNo, int ret, int type, PrileLia response) {
            if (ret == 0) {
                if (null != response && (response instanceof ResultInfo)) {
                    ResultInfo resultInfo = (ResultInfo) response;
                    switch (resultInfo.resultCode) {
                        case 0: {
                            notifyTokenResult(resultInfo.resultMessage);
                            break;
                        }
                        case 1: {
                            notifyResultCode(1);
                            break;
                        }
                        case 2: {
                            notifyResultCode(2);
                            break;
                        }
                        case 3: {
                            notifyResultCode(3);
                            break;
                        }
                        case 4: {
                            notifyResultCode(4);
                            break;
                        }
                        case 5: {
                            notifyResultCode(5);
                            break;
                        }
                        case 6: {
                            notifyResultCode(6);
                            break;
                        }
                        case 7: {
                            notifyResultCode(7);
                            break;
                        }
                        case 8: {
                            notifyResultCode(8);
                            break;
                        }
                        default: {
                            notifyResultCode(1);
                        }
                    }
                } else {
                    notifyResultCode(1);
                }
            } else {
                notifyResultCode(1);
            }
        }

        // The parameter shadows the outer token field, which is not changed here. If the account
        // is empty at reply time, the token is held back and KEY_RET_CODE 1 is sent.
        void notifyTokenResult(String token) {
            DataEntity response = new DataEntity();
            try {
                String qq = AccountApiProvider.getAccount().getAccount();
                if (TextUtils.isEmpty(qq)) {
                    response.put("KEY_RET_CODE", 1);
                } else {
                    response.put("KEY_RET_CODE", 0);
                    response.put("QQ", qq);
                    response.put("TOKEN", token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != callback) {
                try {
                    // Success and failure both use callback code 0, so the receiver must read
                    // KEY_RET_CODE to tell them apart.
                    callback.onResultGot(0, response);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                SoftUseUploadController.reportCount(30959, false);
            }
        }
    };

    private void notifyResultCode(int code) {
        // The code is reported as a counter parameter before the reply, even when no callback is
        // stored.
        SoftUseUploadController.reportCountWithParam(31159,
                Integer.toString(code), false);
        DataEntity response = new DataEntity();
        try {
            response.put("KEY_RET_CODE", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != callback) {
            try {
                callback.onResultGot(0, response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            SoftUseUploadController.reportCount(30960, false);
        }
    }

    /**
     * A chain of gates: the companion package must be installed with a versionCode above 1066,
     * then the login key and the account must be non-empty. Each failed gate reports a counter and
     * returns before any network traffic. If reading the package info throws, the version check is
     * skipped and the flow goes on.
     */
    public void fetchTokenAndBind() {
        if (!SoftwareUtils.isPackageInstalled(AppContext.context, "com.tencent.qqpimsecure")) {
            SoftUseUploadController.reportCount(30965, false);
            return;
        } else {
            try {
                PackageInfo info = AppContext.context.getPackageManager().getPackageInfo("com.tencent.qqpimsecure", PackageManager.GET_ACTIVITIES);
                if (info.versionCode <= 1066) {
                    SoftUseUploadController.reportCount(30966, false);
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        String key = AccountApiProvider.getAccount().getLoginKey();
        if (TextUtils.isEmpty(key)) {
            SoftUseUploadController.reportCountWithParam(31161, "loginKeyEmpty", false);
            SoftUseUploadController.reportCount(30967, false);
            return;
        }
        String qq = AccountApiProvider.getAccount().getAccount();
        if (TextUtils.isEmpty(qq)) {
            SoftUseUploadController.reportCountWithParam(31161, "qqEmpty", false);
            SoftUseUploadController.reportCount(30967, false);
            return;
        }
        // Same field layout as in getToken: the login key goes in secret and the account string
        // goes in token.
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.userId = StringUtil.nullToEmpty(ImeiUtil.getImei());
        tokenInfo.appId = ConfigFacade.getSyncedText();
        tokenInfo.secret = key;
        tokenInfo.token = qq;

        ResultInfo respInfo = new ResultInfo();
        SharkNetworkManager.getInstance().sendLegacyRequest(7001,
                0, tokenInfo, respInfo, new ResponseCallback() {
                    @Override
                    public void onFinish(int requestId, int seqNo, int ret, int type, PrileLia response) {
                        if (ret == 0) {
                            if (null != response && (response instanceof ResultInfo)) {
                                ResultInfo tokenResult = (ResultInfo) response;
                                if (tokenResult.resultCode == 0) {
                                    if (TextUtils.isEmpty(tokenResult.resultMessage)) {
                                        SoftUseUploadController.reportCountWithParam(31161, "tokenEmpty", false);
                                        SoftUseUploadController.reportCount(30967, false);
                                    } else {
                                        try {
                                            // The token must be stored before bindService, because
                                            // onServiceConnected reads this field from a
                                            // background thread.
                                            token = tokenResult.resultMessage;
                                            Intent intent = TmsServiceHelper.createBindIntent(11);
                                            // BIND_AUTO_CREATE lets the bind create the service if
                                            // it is not running. Any Throwable from building the
                                            // intent or binding is only printed.
                                            AppContext.context.bindService(intent, serviceConnection,
                                                    Context.BIND_AUTO_CREATE);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    SoftUseUploadController.reportCountWithParam(31161, Integer.toString(tokenResult.resultCode), false);
                                    SoftUseUploadController.reportCount(30967, false);
                                }
                            } else {
                                SoftUseUploadController.reportCountWithParam(31161, "respErr", false);
                                SoftUseUploadController.reportCount(30967, false);
                            }
                        } else {
                            SoftUseUploadController.reportCountWithParam(31161, "sharkErr:" + ret, false);
                            SoftUseUploadController.reportCount(30967, false);
                        }
                    }
                });
    }

    /**
     * onServiceConnected hands the remote call to the background executor instead of running it in
     * the connection callback itself.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connection = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connection = TmsServiceHelper.asInterface(service);

            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Bundle arg = new Bundle();
                    arg.putString("key_qq", AccountApiProvider.getAccount().getAccount());
                    arg.putString("key_token", token);
                    try {
                        // Sends request 720897 with the account and the stored token. The finally
                        // block unbinds whether the call succeeds or throws. Because the catch
                        // returns, the success counter after it is reached only when no exception
                        // occurred.
                        connection.sendTmsRequest(720897, arg, new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                        SoftUseUploadController.reportCount(31173, false);
                        return;
                    } finally {
                        try {
                            // unbindService throws IllegalArgumentException when the connection is
                            // no longer registered, so that case is caught and printed.
                            AppContext.context.unbindService(serviceConnection);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    SoftUseUploadController.reportCount(30968, false);
                }
            });
        }
    };

    /**
     * Only account types 10 and 5 may proceed; any other type gets KEY_RET_CODE 3 at once, without
     * a request. The callback is stored first because notifyResultCode reads the field.
     */
    public void getToken(ShareCallback callback) {
        SoftUseUploadController.reportCount(30958, false);
        this.callback = callback;
        AccountInfoApi account = AccountApiProvider.getAccount();
        if (account.getAccountType() != 10 && account.getAccountType() != 5) {
            notifyResultCode(3);
            return;
        }

        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.userId = StringUtil.nullToEmpty(ImeiUtil.getImei());
        tokenInfo.appId = ConfigFacade.getSyncedText();
        tokenInfo.secret = account.getLoginKey();
        tokenInfo.token = account.getAccount();

        ResultInfo respInfo = new ResultInfo();
        // The shared responseCallback handles the answer and replies through the stored callback
        // field.
        SharkNetworkManager.getInstance().sendLegacyRequest(7001,
                0, tokenInfo, respInfo, responseCallback);
    }

    /**
     * Runs synchronously on the caller's thread, and callback must be non-null because it is
     * called without a check. If a JSONException occurs, the partly filled entity is still sent
     * with code 1.
     */
    public void getSyncStatus(ShareCallback callback) {
        SoftUseUploadController.reportCount(30964, false);
        DataEntity response = new DataEntity();
        try {
            response.put("KEY_RET_CODE", 0);
            response.put("LAST_SYNC_TIME",
                    SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0L));
            CollectResult collectResult = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1,
                    AccountApiProvider.getAccount().getAccount());
            // The unsynced count is addCount plus deleteCount; for example, 3 added and 2 deleted
            // gives 5.
            response.put("UNSYNC_NUM", collectResult.addCount + collectResult.deleteCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            callback.onResultGot(1, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getNotBackupAppNum(ShareCallback callback) {
        SoftUseUploadController.reportCount(30961, false);
        final ShareCallback callbackBack = callback;
        final byte[] buf;
        // The app scan and the packet encryption run on the calling thread. Only the network send
        // and the decoding run on the background executor.
        final List<LocalAppInfo> list = new LocalAppScanner(AppContext.context).getAppList(false, false, false, false, false);

        ObterelRequest req = new ObterelRequest();
        req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        req.extra = new ExtraItem();
        // A null or empty app list still sends a request, with an empty softInfos list.
        if (null != list && !list.isEmpty()) {
            req.extra.softInfos = new ArrayList<RecoverSoftInfo>(list.size());
            for (LocalAppInfo info : list) {
                RecoverSoftInfo sfo = new RecoverSoftInfo();
                sfo.uid = info.getUid();
                sfo.signature = StringUtil.nullToEmpty(info.getSignature());
                sfo.packageName = StringUtil.nullToEmpty(info.getPackageName());
                sfo.appName = StringUtil.nullToEmpty(info.getAppName());
                sfo.displayName = StringUtil.nullToEmpty(info.getDisplayName());
                sfo.size = info.getSize();
                req.extra.softInfos.add(sfo);
            }
        } else {
            req.extra.softInfos = new ArrayList<RecoverSoftInfo>(0);
        }
        // The packet targets servant "backup", function "GetNotBackupAppNum", with the argument
        // under "req". The answer is read back under "resp". The encoded bytes are encrypted with
        // the default key before sending.
        UniPacket request = new UniPacket(true);
        ((UniAttribute) request).setEncodeName("UTF-8");
        request.setRequestId(1);
        request.setServantName("backup");
        request.setFuncName("GetNotBackupAppNum");
        request.put("req", req);
        byte[] tmpBuf = request.encode();
        buf = EncryptTool.encryptBytesWithDefaultKey(tmpBuf);

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                AtomicInteger errorCode = new AtomicInteger();
                byte[] resp = NetworkUtil.sendDataWithStatus(buf, ConfigFacade.getSyncDeviceUrl(), errorCode);
                // Each failure stage sends notifyError with its own reason text: "respDataNull"
                // for no bytes, "revPacketNull" for a failed decode, "respNull" for a missing or
                // unreadable response object.
                if (null == resp) {
                    notifyError(callbackBack, "respDataNull");
                    return;
                }

                UniPacket httpReq = WupUtils.decodePacket(resp);
                if (null == httpReq) {
                    notifyError(callbackBack, "revPacketNull");
                    return;
                }

                ObterelResponse obterelResp = null;
                try {
                    obterelResp = httpReq.getByClass("resp", new ObterelResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null == obterelResp) {
                    notifyError(callbackBack, "respNull");
                    return;
                }

                FileLog.logInfo("ShareChangeNoticeModel", "doGetAppInfo() resp.ret = " + obterelResp.ret);

                // ret 0 replies with the counts and -2 replies as token expired. -1 and every
                // other value reply as an error with ret as the reason; for example, ret 5 gives
                // reason "5".
                switch (obterelResp.ret) {
                    case -1:
                        notifyError(callbackBack, Integer.toString(obterelResp.ret));
                        break;
                    case -2:
                        notifyTokenExpired(callbackBack);
                        break;
                    case 0:
                        notifyBackupCounts(callbackBack, obterelResp.canBackupNum, obterelResp.canRecoverNum);
                        break;
                    default:
                        notifyError(callbackBack, Integer.toString(obterelResp.ret));
                        break;
                }
            }
        });
    }

    /**
     * All three replies of getNotBackupAppNum use callback code 2 and differ only by KEY_RET_CODE:
     * 0 for counts, 1 for an error, 2 for an expired token.
     */
    private void notifyTokenExpired(ShareCallback callback) {
        DataEntity response = new DataEntity();
        try {
            response.put("KEY_RET_CODE", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            callback.onResultGot(2, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SoftUseUploadController.reportCountWithParam(31160, "expire", false);
        SoftUseUploadController.reportCount(30963, false);
    }

    /**
     * Public, unlike the other reply helpers. The callback must be non-null because it is called
     * without a check.
     */
    public void notifyError(ShareCallback callback, String errorText) {
        DataEntity response = new DataEntity();
        try {
            response.put("KEY_RET_CODE", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            callback.onResultGot(2, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SoftUseUploadController.reportCountWithParam(31160, errorText, false);
        SoftUseUploadController.reportCount(30963, false);
    }

    private void notifyBackupCounts(ShareCallback callback, int canBackup, int canRecover) {
        DataEntity response = new DataEntity();
        try {
            response.put("KEY_RET_CODE", 0);
            // Read from the same preference as in getSyncStatus; it is 0 when the value was never
            // set.
            response.put("LAST_SYNC_TIME",
                    SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0L));
            response.put("CAN_BACKUP_NUM", canBackup);
            response.put("CAN_RECOVER_NUM", canRecover);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            callback.onResultGot(2, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        SoftUseUploadController.reportCount(30962, false);
    }
}
