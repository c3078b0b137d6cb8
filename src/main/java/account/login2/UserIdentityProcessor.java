/*
 * Obtains a device identity from the server through a chain of two requests and turns the server's
 * answer into the codes that a ResultListener receives. getUserIdentity2 clears the shared status
 * flags and asks for the account server list. AccServerListListener saves that list, creates a
 * dynamic key and sends the identity request. IdentityRespListener decrypts and maps the reply;
 * when the login key has expired, it refreshes the key through LoginKeyRefresher and may run the
 * chain once more. Status flags live on the single shared instance, so each run overwrites what
 * isResultOk, getCheckPim and isLoginKeyExpired report.
 */
package account.login2;

import android.os.Message;
import android.text.TextUtils;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfo3;
import account.AccountInfoApi;
import app.AppContext;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.report3.NetworkLevel;

import protocol.AccServerInfo;
import protocol.AccServerListRequest;
import protocol.AccServerListResponse;
import protocol.IdentityInfo;
import protocol.UserIdentityRequest;
import protocol.UserIdentityResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.sync.datasync.dhw.AccServerConfig;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.TraceLog;
import crypto.DynamicKey;
import prefs.SharedPrefsSettings;

/**
 * 获取GUID
 */
public class UserIdentityProcessor {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile UserIdentityProcessor instance;

    public static UserIdentityProcessor getInstance() {
        if (instance == null) {
            synchronized (UserIdentityProcessor.class) {
                if (instance == null) {
                    instance = new UserIdentityProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * Shortcut for the non-account3 path.
     */
    public void getUserIdentity3(String imei, ResultListener listener) {
        getUserIdentity2(imei, listener, false);
    }

    public void getUserIdentity2(String imei, ResultListener listener, boolean isAutoBackup) {
        TraceLog.log("GetUserIdentityProcessor");
        FileLog.logInfo("GetUserIdentityProcessor", "login_info getUserIdentity() " + imei);

        // Clears the four status flags at the start of each run, before any request goes out.
        // refreshDone is left as it is, so the single retry after a key refresh stays used up
        // across runs.
        resultOk = false;
        hasNewIdentity = false;
        checkPim = false;
        loginKeyExpired = false;
        AccServerListRequest request = new AccServerListRequest();
        // A null IMSI becomes an empty string in the request; the log below prints "null " for a
        // blank value.
        request.imsi = StringUtil.nullToEmpty(PlatformInfo.getImsi());
        request.platform = 2;
        request.netType = NetworkLevel.getNetworkLevel();

        // 如果是自动备份产品,那么使用 account3
        AccountInfoApi accountInfo = isAutoBackup ? AccountInfo3.getInstance() : AccountApiProvider.getAccount();
        request.accountInfo = accountInfo.toProto();
        FileLog.logInfo("GetUserIdentityProcessor", "imsi : " + (StringUtil.isBlank(request.imsi) ? "null " : request.imsi));
        FileLog.logInfo("GetUserIdentityProcessor", "platform : " + request.platform);
        FileLog.logInfo("GetUserIdentityProcessor", "netType : " + request.netType);
        FileLog.logInfo("GetUserIdentityProcessor", "userInfo acc : " + (StringUtil.isBlank(request.accountInfo.account) ? "null " : request.accountInfo.account));
        FileLog.logInfo("GetUserIdentityProcessor", "userInfo loginKey : " + (StringUtil.isBlank(request.accountInfo.loginKey) ? "null " : "***"));
        FileLog.logInfo("GetUserIdentityProcessor", "userInfo refreshKey : " + (StringUtil.isBlank(request.accountInfo.loginRefreshKey) ? "null " : "***"));

        FileLog.logInfo("GetUserIdentityProcessor", "login_info 准备发请求：GET_ACC_SERVER_LIST");
        // AccServerListListener handles the reply to this first request. It goes on to the
        // identity request even when this request fails.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7042,
                0,
                request,
                new AccServerListResponse(),
                new AccServerListListener(imei, listener, isAutoBackup)
        );
    }


    /**
     * 建立guid和动态key之后，得到了返回结果的响应
     */
    class IdentityRespListener implements ResponseCallback {

        String imei;
        ResultListener listener;
        boolean isAutoBackup;
        /**
         * Key bytes captured when the identity request was sent, used to decrypt the r2 and t3 of
         * this same reply.
         */
        private byte keyBytes[];

        IdentityRespListener(String imei, byte[] keyBytes, ResultListener listener, boolean isAutoBackup) {
            this.imei = imei;
            this.listener = listener;
            this.isAutoBackup = isAutoBackup;
            this.keyBytes = keyBytes;
        }

        @Override
        public void onFinish(int commandId, int flag, int retCode, int dataRetCode, PrileLia data) {
            // When isAutoBackup is false this reads AccountInfo2, while the request was built from
            // AccountApiProvider.getAccount().
            final AccountInfoApi accountInfo =
                    isAutoBackup ? AccountInfo3.getInstance() : AccountInfo2.getInstance();
            FileLog.logInfo("GetUserIdentityProcessor", "login_info GetGuidIdentityNetworkListener login onFinish() cmdId / retCode / dataRetCode = "
                    + flag + " / " + retCode + " / " + dataRetCode
                    + " isAutoBackup : " + isAutoBackup
            );
            // A transport failure or an unexpected body sends 602 through mapResultCode, which
            // gives the listener 5.
            if (retCode == 0 && data != null && data instanceof UserIdentityResponse) {

                UserIdentityResponse identityResp = (UserIdentityResponse) data;
                // Besides returning the code, handleIdentityResp updates hasNewIdentity, checkPim
                // and resultOk.
                int resultCode = handleIdentityResp(identityResp, keyBytes);
                FileLog.logInfo("GetUserIdentityProcessor", "login_info onFinish retCode = " + resultCode);
                TraceLog.log("GetUserIdentityProcessorlogin_info onFinish retCode = " + resultCode);
                // A stored "F_R" flag that is true is set back to false. It does not change the
                // code passed on.
                if (SharedPrefsSettings.getInstance().getBoolean("F_R", false)) {
                    FileLog.logInfo("GetUserIdentityProcessor", "mListener.result(IGetUserIdentityObserver.RESULT_LOGINKEY_EXPIRED)");
                    SharedPrefsSettings.getInstance().putBoolean("F_R", false);
                }
                // With no login key, or the literal "BELNONOR", no refresh is tried and the mapped
                // code goes straight to the listener.
                if (TextUtils.isEmpty(accountInfo.getLoginKey())) {
                    FileLog.logInfo("GetUserIdentityProcessor", "login_info AccountInfo.getSingleInstance().getLoginKey() " + " == null");
                    TraceLog.log("GetUserIdentityProcessorlogin_info AccountInfo.getSingleInstance().getLoginKey() " + " == null");
                    SoftUseUploadController.reportCount(31869, false);
                    if (listener != null) {
                        listener.onResult(resultCode);
                    }
                } else if (accountInfo.getLoginKey().equals("BELNONOR")) {
                    FileLog.logInfo("GetUserIdentityProcessor", "login_info AccountInfo.getSingleInstance().getLoginKey() " + " == BELNONOR");
                    TraceLog.log("GetUserIdentityProcessorlogin_info AccountInfo.getSingleInstance().getLoginKey() " + " == BELNONOR");
                    SoftUseUploadController.reportCount(31870, false);
                    if (listener != null) {
                        listener.onResult(resultCode);
                    }
                } else {
                    // Code 2 means the server answered 1 or 2, which mapResultCode folds into the
                    // expired-login-key code. A refresh is tried only when a refresh key is
                    // stored; otherwise 2 goes straight to the listener.
                    if (resultCode == 2) {
                        // Reports diagnostic values with both keys replaced by "***" or an empty
                        // string. The account type and keys come from
                        // AccountApiProvider.getAccount(), whatever isAutoBackup is.
                        SoftUseUploadController.reportStringParams(33478, false,
                                Integer.toString(AccountApiProvider.getAccount().getAccountType()),
                                Integer.toString(identityResp.extra),
                                Long.toString(SharedPrefsSettings.getInstance().getLong("L_K_T", 0)),
                                Long.toString(SharedPrefsSettings.getInstance().getLong("R_L_K_T", 0)),
                                TextUtils.isEmpty(AccountApiProvider.getAccount().getLoginKey()) ? "" : "***",
                                TextUtils.isEmpty(AccountApiProvider.getAccount().getLoginRefreshKey()) ? "" : "***",
                                Boolean.toString(isAutoBackup));
                        FileLog.logError("GetUserIdentityProcessor", "login_info ret == IGetUserIdentityObserver.RESULT_LOGINKEY_EXPIRED");
                        SoftUseUploadController.reportCount(31803, false);
                        if (TextUtils.isEmpty(accountInfo.getLoginRefreshKey())) {
                            SoftUseUploadController.reportCount(31887, false);
                            TraceLog.log("GetUserIdentityProcessorlogin_info getLoginRefreshKey empty!");
                            if (listener != null) {
                                listener.onResult(resultCode);
                            }
                        } else {
                            FileLog.logInfo("GetUserIdentityProcessor", "login_info 准备发请求：refreshLoginKey");
                            // May finish at once with a replayed result if another refresh got a
                            // reply in the last 3000 ms.
                            LoginKeyRefresher.getInstance().refreshLoginKey(new LoginKeyRefresher.RefreshCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (result == 0) {
                                        SoftUseUploadController.reportCount(31804, false);
                                        FileLog.logInfo("GetUserIdentityProcessor", "login_info getUserIdentity() RESULT_LOGIN_KEY_EXPIRED resp = _RESULT_SUCC");
                                    } else {
                                        SoftUseUploadController.reportCount(31805, false);
                                    }

                                    // With a null listener nothing happens after the refresh, not
                                    // even a retry. A failed refresh reports 2.
                                    if (listener != null) {
                                        if (result == 0) {
                                            // Only one retry: after the first successful refresh
                                            // the whole chain starts again with the caller's
                                            // original imei and the same listener, so the listener
                                            // hears only from that second run. Neither reset() nor
                                            // getUserIdentity2 clears refreshDone, so each later
                                            // successful refresh reports 2 instead of retrying.
                                            if (!refreshDone) {
                                                getUserIdentity2(imei, listener, isAutoBackup);
                                                refreshDone = true;
                                            } else {
                                                listener.onResult(2);
                                            }
                                        } else {
                                            listener.onResult(2);
                                        }
                                    }
                                }
                            }, isAutoBackup);
                        }
                    } else {
                        // Any other mapped code, such as 0 for success or 4 for server result 3,
                        // is passed on unchanged.
                        FileLog.logInfo("GetUserIdentityProcessor", "GetGuidIdentityNetworkListener error ret = " + resultCode);
                        if (listener != null) {
                            listener.onResult(resultCode);
                        }
                    }
                }
            } else {
                FileLog.logInfo("GetUserIdentityProcessor", "GetGuidIdentityNetworkListener error " + "CommonMsgCode.RET_NETWORK_ERR");
                if (listener != null) {
                    listener.onResult(mapResultCode(602));
                }
            }
        }
    }

    /**
     * 获取动态DynamicKey成功后，进入guid获取的步骤
     */
    final class AccServerListListener implements ResponseCallback {

        String imei;
        ResultListener listener;
        boolean isAutoBackup;

        AccServerListListener(String imei, ResultListener listener, boolean isAutoBackup) {
            this.imei = imei;
            this.listener = listener;
            this.isAutoBackup = isAutoBackup;
        }

        @Override
        public void onFinish(int commandId, int flag, int retCode, int dataRetCode, PrileLia data) {
            TraceLog.log("GetUserIdentityProcessorlogin_info getAccServerList onFinish retCode=" + retCode);
            FileLog.logInfo("GetUserIdentityProcessor", "login_info getAccServerList onFinish retCode=" + retCode);
            // The server list is saved only from a clean reply. A failed list request does not
            // stop the chain.
            if (retCode == 0 && data != null && data instanceof AccServerListResponse) {
                AccServerListResponse acc = (AccServerListResponse) data;
                handleAccServerResp(acc);
            }
            // A new dynamic key is made for each identity request. r1 is sent to the server, and
            // the matching key bytes go to IdentityRespListener to decrypt the reply.
            String r1 = DynamicKey.createDynamicKey();
            byte[] keyBytes = DynamicKey.getKeyR1();
            FileLog.logInfo("GetUserIdentityProcessor", "ri : " + StringUtil.nullToEmpty(r1));
            TraceLog.log("GetUserIdentityProcessorr1");

            // Without r1 the identity request cannot be built, so 601 is mapped to 7 and the chain
            // stops. The chain also stops, without a report, when the listener is null.
            if (TextUtils.isEmpty(r1)) {
                if (listener != null) {
                    TraceLog.log("GetUserIdentityProcessorGetAccServerConfigNetworkListener.onFinish() r1 empty");
                    FileLog.logInfo("GetUserIdentityProcessor", "GetAccServerConfigNetworkListener.onFinish() r1 empty");
                    listener.onResult(mapResultCode(601));
                }
                return;
            }

            /* 获取guid和动态key */
            // 能取到设备imei时优先使用
            String imeiOne = PlatformInfo.getImei();
            // The device IMEI replaces the caller's value when one is available. The caller's
            // value is still sent in identityInfo.extra, and it is the one carried into
            // IdentityRespListener for any retry.
            String imei = this.imei;
            if (!TextUtils.isEmpty(imeiOne)) {
                imei = imeiOne;
            }

            UserIdentityRequest identityRequest = new UserIdentityRequest();
            identityRequest.autoBackup = isAutoBackup;
            AccountInfoApi accountInfo =
                    identityRequest.autoBackup ? AccountInfo3.getInstance() : AccountApiProvider.getAccount();
            identityRequest.accountInfo = accountInfo.toProto();
            identityRequest.identityInfo = buildIdentityRequest(imei, this.imei);
            identityRequest.requestType = 1;
            identityRequest.keyR1 = r1;

            FileLog.logInfo("GetUserIdentityProcessor", "mIsAutoBackup : " + isAutoBackup);
            if (isAutoBackup) {
                SoftUseUploadController.reportCount(34950, false);
            }
            FileLog.logInfo("GetUserIdentityProcessor", "login_info 准备发请求：GET_USER_IDENTITY"
                    + " isTestServer=" + AppContext.enabled);
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7039,
                    0,
                    identityRequest,
                    new UserIdentityResponse(),
                    new IdentityRespListener(this.imei, keyBytes, listener, isAutoBackup)
            );
        }
    }


    /**
     * Status of the last identity reply, read through the getters. All four are cleared at the
     * start of getUserIdentity2 and by reset().
     */
    private boolean hasNewIdentity = false;
    private boolean checkPim = false;
    private boolean loginKeyExpired = false;
    private boolean resultOk = false;
    /**
     * Marks that the one retry after a successful key refresh has been used.
     */
    boolean refreshDone;


    private UserIdentityProcessor() {
    }


    /**
     * Clears the same four flags as the start of getUserIdentity2, but leaves refreshDone set.
     */
    public void reset() {
        hasNewIdentity = false;
        checkPim = false;
        loginKeyExpired = false;
        resultOk = false;
    }


    /**
     * imei is the value chosen for the device, and imei2 is the caller's original argument, which
     * goes to extra. The other fields come from platform and device queries made at call time.
     */
    private IdentityInfo buildIdentityRequest(String imei, String imei2) {
        IdentityInfo identityInfo = new IdentityInfo();
        identityInfo.imei = imei;
        FileLog.logInfo("GetUserIdentityProcessor", "getUserIdentity():imei = " + identityInfo.imei);
        identityInfo.imsi = PlatformInfo.getImsi();
        identityInfo.deviceId = PlatformInfo.getDeviceId();
        identityInfo.model = PlatformInfo.getModel();
        identityInfo.channel = DeviceInfoFacade.getChannel();
        // The SDK level is narrowed to a short to fit the request field.
        identityInfo.osVersion = (short) PlatformInfo.getSdkVersion();
        identityInfo.netType = NetworkLevel.getNetworkLevel();
        identityInfo.platform = 1;
        identityInfo.clientType = 2;
        identityInfo.extra = imei2;
        identityInfo.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
        return identityInfo;
    }

    /**
     * 转换结果码为标准的结果码
     */
    private int mapResultCode(int resultCode) {

        FileLog.logInfo("GetUserIdentityProcessor", "handleMsgReturn() msg.what = " + resultCode);

        // Server and local codes become listener codes. 0 stays 0 and sets resultOk true and
        // loginKeyExpired false. 1 and 2 become 2 with resultOk false. 3 becomes 4, 4 becomes 1
        // and sets loginKeyExpired, 5 becomes 3, 200 becomes 10, 601 becomes 7, 602 becomes 5, and
        // 12 stays 12. Any other value, such as the 7 set for a blank T3, passes through
        // unchanged.
        switch (resultCode) {
            case 0: {
                loginKeyExpired = false;
                resultOk = true;
                resultCode = 0;
            }
            break;
            case 1:
            case 2: {
                FileLog.logDebug("GetUserIdentityProcessor", "_RESULT_LOGINKEY_EXPIRED");
                resultCode = 2;
                resultOk = false;
            }
            break;
            case 3: {
                resultCode = 4;
            }
            break;
            case 4: {
                loginKeyExpired = true;
                resultCode = 1;
            }
            break;
            case 5: {
                resultCode = 3;
            }
            break;
            case 12: {
                resultCode = 12;
            }
            break;
            case 200: {
                resultCode = 10;
            }
            break;
            case 601: {
                resultCode = 7;
            }
            break;
            case 602: {
                resultCode = 5;
            }
            break;
            default: {
            }
        }
        return resultCode;
    }


    public boolean getCheckPim() {
        return checkPim;
    }

    public void setCheckPim(boolean remoteReq) {
        this.checkPim = remoteReq;
    }

    public boolean isLoginKeyExpired() {
        return loginKeyExpired;
    }

    public void setLoginKeyExpired(boolean loginKeyExpired) {
        this.loginKeyExpired = loginKeyExpired;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public interface ResultListener {
        void onResult(int result);
    }

    /**
     * Only a reply with ret 0 is saved. Null entries and entries with an empty key are skipped,
     * and the kept entries are saved together after the loop.
     */
    private void handleAccServerResp(AccServerListResponse resp) {
        if (resp == null) {
            return;
        }

        final int retCode = resp.ret;
        FileLog.logInfo("GetUserIdentityProcessor", "handleAccServerConfigResp ret:" + retCode);

        if (retCode == 0) {
            AccServerConfig accServer = new AccServerConfig();
            for (AccServerInfo item : resp.servers) {
                if (item != null && !TextUtils.isEmpty(item.key)) {
                    accServer.addEntry(item.key, item.value);
                }
            }
            accServer.save();
        }
    }


    /**
     * 处理从服务器返回的Guid结果，并保存
     */
    private int handleIdentityResp(UserIdentityResponse identityResp, byte[] keyBytes) {
        TraceLog.log("GetUserIdentityProcessorhandleIdentityRespReturnInt");
        // A null reply returns 8 directly, without mapResultCode, and leaves the status flags
        // untouched.
        if (identityResp == null) {
            TraceLog.log("GetUserIdentityProcessorhandleIdentityResp resp null");
            FileLog.logError("GetUserIdentityProcessor", "handleIdentityResp resp null");
            return 8;
        }

        TraceLog.log("GetUserIdentityProcessorr2 : " + (StringUtil.isBlank(identityResp.r2) ? "null " : identityResp.r2));
        TraceLog.log("GetUserIdentityProcessort3 : " + (StringUtil.isBlank(identityResp.t3) ? "null " : identityResp.t3));


        FileLog.logInfo("GetUserIdentityProcessor", "r2 : " + (StringUtil.isBlank(identityResp.r2) ? "null " : identityResp.r2));
        FileLog.logInfo("GetUserIdentityProcessor", "t3 : " + (StringUtil.isBlank(identityResp.t3) ? "null " : identityResp.t3));

        // Both values go to DynamicKey with the key bytes from the matching request. The outcome
        // is read later through DynamicKey.getT3(), not from the reply's own fields.
        DynamicKey.decryptKeyR2(identityResp.r2, keyBytes);
        DynamicKey.decryptT3(identityResp.t3, keyBytes);

        // An empty r2 or t3 is only logged here; it affects the code only through the blank-T3
        // check below.
        if (TextUtils.isEmpty(identityResp.r2) || TextUtils.isEmpty(identityResp.t3)) {
            FileLog.logInfo("GetUserIdentityProcessor", "decrypt getUserIdentity r2 = " +
                    identityResp.r2 + ", t3=" + identityResp.t3);
            TraceLog.log("GetUserIdentityProcessordecrypt getUserIdentity r2 = " +
                    identityResp.r2 + ", t3=" + identityResp.t3);
        }

        FileLog.logInfo("GetUserIdentityProcessor", "identityResp.result : " + identityResp.result);
        // These two flags take the server's values whatever the result code is.
        hasNewIdentity = identityResp.hasNewIdentity;
        checkPim = identityResp.checkPim;
        // resultOk is cleared here before mapping. Only code 0 in mapResultCode sets it to true.
        resultOk = false;

        // The Message serves only as a holder for the code.
        Message msg = new Message();
        msg.what = identityResp.result;

        FileLog.logInfo("GetUserIdentityProcessor", "DynamicKey.getT3() : " + StringUtil.nullToEmpty(DynamicKey.getT3()));
        // A success with no usable T3 becomes a failure: result 0 with a blank DynamicKey.getT3()
        // becomes 7, which mapResultCode passes through unchanged, so resultOk stays false.
        if (msg.what == 0 && StringUtil.isBlank(DynamicKey.getT3())) {
            msg.what = 7;
        }

        TraceLog.log("GetUserIdentityProcessorgetUserIdentity msg.what " + msg.what + ",checkPim " + identityResp.checkPim + ", " + identityResp.result);
        FileLog.logInfo("GetUserIdentityProcessor", "getUserIdentity msg.what " + msg.what + ",checkPim " + identityResp.checkPim + ", " + identityResp.result);

        return mapResultCode(msg.what);
    }

}
