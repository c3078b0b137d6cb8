/*
 * Builds the push-rule request, sends it and routes the reply back to a RuleResultCallback.
 * requestPushRule2 gets the fields from buildArgs, copies them into a ConchItem and sends it
 * through SharkNetworkManager with a ResponseListener. That listener passes a usable reply to
 * handleResponse, which converts the server code with mapRetCode before calling onResult. The
 * saved sequence number and time sent here are the ones PushRuleTask.onResult writes after a
 * success, so each request carries the position from the previous successful reply.
 */
package push.rule;

import DorveRio.ActivityFlowState;
import DorveRio.ConchState;

import BELNONOR.ClientInfo;
import BELNONOR.GalroDorExtra;
import BELNONOR.ConchItem;
import BELNONOR.ConchPair;
import BELNONOR.ProductVer;
import BELNONOR.PushRuleResponse;

import android.content.Context;
import android.text.TextUtils;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.TextCodec;

import account.AccountInfo2;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.service.background.protocol.PushRuleArgs;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

/**
 * Package-private and single-use; PushRuleTask creates a new one for each request.
 */
final class RequestPushRule {
    
    private RuleResultCallback listener;
    
    private Context context;

    RequestPushRule(Context context, RuleResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns as soon as the request is handed to SharkNetworkManager; the outcome reaches the
     * listener only through ResponseListener.
     */
    void requestPushRule2() {
        FileLog.logInfo("RequestPushRuleProtocol", "RequestPushRuleProtocol requestPushRule()");
        ConchPair conchPair = new ConchPair();
        conchPair.conchState = new ConchState();
        // The same 345 is also passed as the second argument of sendRequestWithCallback below.
        conchPair.conchState.cmdId = 345;
        conchPair.conchItem = buildRequestInfo();
        // The reply container goes in with its header and syncPushResp already created;
        // ResponseListener later reads syncPushResp from the object it is handed back.
        PushRuleResponse response = new PushRuleResponse();
        response.header = new ActivityFlowState();
        response.syncPushResp = new GalroDorExtra();
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7002, 345, conchPair, response, new ResponseListener());
    }

    /**
     * Success is reported as code 0, and any other server code goes through mapRetCode; with a
     * null listener the reply is only logged.
     */
    private void handleResponse(int cmdId, GalroDorExtra syncPushResp) {
        FileLog.logInfo("RequestPushRuleProtocol", "cmdId = " + cmdId);
        if (syncPushResp.retCode == 0) {
            FileLog.logInfo("RequestPushRuleProtocol", "PUSHRETCODE._PUSH_RETCODE_SUCC");
            if (listener != null) {
                listener.onResult(0, syncPushResp);
            }
        } else {
            FileLog.logInfo("RequestPushRuleProtocol", "syncPushResp.retCode == " + syncPushResp.retCode);
            if (listener != null) {
                int errCode = mapRetCode(syncPushResp.retCode);
                listener.onResult(errCode, syncPushResp);
            }
        }
    }

    /**
     * Server codes map as follows: 0 stays 0, 1 becomes 1003, 2 and 4 become 1008, 3 becomes 1006,
     * and anything else, negatives included, becomes 1005. PushRuleTask uses 1007 separately for
     * no network.
     */
    private int mapRetCode(int retCode) {
        switch (retCode) {
        case 0:
            return 0;
        case 1:
            return 1003;
        case 2:
        case 4:
            return 1008;
        case 3:
            return 1006;
        default:
            return 1005;
        }
    }

    /**
     * Copies the buildArgs fields into a ClientInfo and adds the saved push position; loginState
     * is always 4 in this request.
     */
    private ConchItem buildRequestInfo() {
        ConchItem conchItem = new ConchItem();
        PushRuleArgs args = buildArgs();
        ClientInfo clientInfo = new ClientInfo();
		clientInfo.account = args.account;
		clientInfo.apiLevel = args.apiLevel;
		clientInfo.buildNo = args.buildNo;
		clientInfo.channelId = args.channelId;
		clientInfo.imei = args.imei;
		clientInfo.imsi = args.imsi;
		clientInfo.lc = args.lc;
		clientInfo.loginKey = args.loginKey;
		clientInfo.model = args.model;
		clientInfo.platform = args.platform;
		clientInfo.versionCode = args.versionCode;
		clientInfo.openId = args.openId;
		clientInfo.loginKeyForOpenId = args.loginKeyForOpenId;
		clientInfo.productVer = args.productVer;

		conchItem.clientInfo = clientInfo;
		conchItem.lastPushSeqNo = args.lastPushSeqNo;
		conchItem.lastPushTime = args.lastPushTime;
		conchItem.loginState = 4;

        return conchItem;
    }

    /**
     * Gathers every field from AccountInfo2, PlatformInfo, DeviceInfoFacade, ConfigFacade and
     * SharedPrefsSettings; channelId is made non-null with nullToEmpty, and platform is fixed at
     * 1.
     */
    private PushRuleArgs buildArgs() {
        PushRuleArgs args = new PushRuleArgs();
        args.account = AccountInfo2.getInstance().getAccount();
        args.loginKey = AccountInfo2.getInstance().getLoginKey();
        args.apiLevel = PlatformInfo.getSdkVersion();
        args.channelId = StringUtil.nullToEmpty(DeviceInfoFacade.getChannel());
        args.imei = PlatformInfo.getImei();
        args.imsi = PlatformInfo.getImsi();
        // With these defaults, a request sent before any successful reply carries an empty
        // sequence number and time 0.
        args.lastPushSeqNo = SharedPrefsSettings.getInstance().getString("P_C_L_P_S_N", "");
        args.lastPushTime = SharedPrefsSettings.getInstance().getInt("P_C_L_P_T_M", 0);

        args.lc = ConfigFacade.getSyncedText();
        args.model = PlatformInfo.getModel();
        args.platform = 1;
        args.versionCode = DeviceInfoFacade.getVersionCode(context);
        args.buildNo = DeviceInfoFacade.getBuildNo();
        // Both openId values are stored in encoded form; decodeText gives an empty string when a
        // setting is missing or cannot be decoded.
        String openId = decodeText(SharedPrefsSettings.getInstance().getString(
                "O_A_W", ""));
        String loginKeyForOpenId = decodeText(SharedPrefsSettings.getInstance().getString(
                "W_A_L", ""));
        args.openId = openId;
        args.loginKeyForOpenId = loginKeyForOpenId;
        args.productVer = new ProductVer(ConfigFacade.getVersionMajor(), ConfigFacade.getVersionMinor(),
                ConfigFacade.getVersionPatch());
        
        FileLog.logInfo("RequestPushRuleProtocol", "args.buildNo = " + args.buildNo);
        FileLog.logInfo("RequestPushRuleProtocol", "openId = " + openId);
        FileLog.logInfo("RequestPushRuleProtocol", "account = " + args.account);
        FileLog.logInfo("RequestPushRuleProtocol", "apiLevel = " + args.apiLevel);
        FileLog.logInfo("RequestPushRuleProtocol", "buildNo = " + args.buildNo);
        FileLog.logInfo("RequestPushRuleProtocol", "channelId = " + args.channelId);
        FileLog.logInfo("RequestPushRuleProtocol", "imei = " + args.imei);
        FileLog.logInfo("RequestPushRuleProtocol", "imsi = " + args.imsi);
        FileLog.logInfo("RequestPushRuleProtocol", "lc = " + args.lc);
        FileLog.logInfo("RequestPushRuleProtocol", "model = " + args.model);
        // login keys are secrets, only log whether they are set
        FileLog.logInfo("RequestPushRuleProtocol", "loginkey = " + (TextUtils.isEmpty(args.loginKey) ? "" : "***"));
        FileLog.logInfo("RequestPushRuleProtocol", "loginKey 2 = " + (TextUtils.isEmpty(loginKeyForOpenId) ? "" : "***"));
        FileLog.logInfo("RequestPushRuleProtocol", "platform = " + args.platform);
        FileLog.logInfo("RequestPushRuleProtocol", "versionCode = " + args.versionCode);
        FileLog.logInfo("RequestPushRuleProtocol", "reqType = " + args.reqType);
        FileLog.logInfo("RequestPushRuleProtocol", "openId = " + args.openId);
        FileLog.logInfo("RequestPushRuleProtocol", "loginkeyForOpenId = "
                + (TextUtils.isEmpty(args.loginKeyForOpenId) ? "" : "***"));
        FileLog.logInfo("RequestPushRuleProtocol", "productVer.pversion = "
                + args.productVer.pversion);
        FileLog.logInfo("RequestPushRuleProtocol", "productVer.cversion = "
                + args.productVer.cversion);
        FileLog.logInfo("RequestPushRuleProtocol", "productVer.hotfix = " + args.productVer.hotfix);
        return args;
    }

    /**
     * Only a zero transport code with a PushRuleResponse whose syncPushResp is non-null reaches
     * handleResponse; every other outcome is only logged, and the listener is not called at all.
     */
    private final class ResponseListener implements ResponseCallback {
        @Override
        @SuppressWarnings("synthetic-access")
        public void onFinish(int seq, int retCmdId, int retCode, int timeState, PrileLia resp) {
            FileLog.logInfo("RequestPushRuleProtocol", "GetPushRule seqNo = " + seq + " cmdId = "
                    + retCmdId + " retCode = " + retCode + " dataRetCode = " + timeState);
            if (retCode == 0) {
                FileLog.logInfo("RequestPushRuleProtocol", "ESharkCode.ERR_NONE");
                if (resp != null && resp instanceof PushRuleResponse) {
                    FileLog.logInfo("RequestPushRuleProtocol", "resp instanceof SCSyncPushShark");
                    PushRuleResponse retStruct = (PushRuleResponse) resp;
                    if (retStruct.syncPushResp != null) {
                        FileLog.logInfo("RequestPushRuleProtocol",
                                "retStruct.syncPushResp != null");
                        GalroDorExtra syncPushResp = retStruct.syncPushResp;
                        // handleResponse logs retCmdId as the server returned it, and the code it
                        // passes on comes from syncPushResp.retCode.
                        handleResponse(retCmdId, syncPushResp);
                    }
                }
            }
        }
    }

    /**
     * TextCodec.decode turns the stored text into bytes, EncryptTool decrypts them with its
     * default key, and the result is read as UTF-8. Empty input or a null from either step gives
     * an empty string, so this method never returns null.
     */
    private static String decodeText(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        byte[] loginKeyRawBytes = TextCodec.decode(hex);
        if (loginKeyRawBytes == null) {
            return "";
        }
        byte[] loginKeyBytes = EncryptTool.decryptBytesWithDefaultKey(loginKeyRawBytes);
        if (loginKeyBytes == null) {
            return "";
        }
        // Stays empty if the UTF-8 conversion throws.
        String loginKey = "";
        try {
            loginKey = new String(loginKeyBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginKey;
    }
}
