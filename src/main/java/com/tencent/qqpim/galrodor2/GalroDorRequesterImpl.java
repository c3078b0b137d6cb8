/*
 * Sends a cloud-command pull request over SharkClient service 7000 and turns the response into
 * GalroDorCallback calls. requestGalroDor3 builds a CmdRequest, attaches a device and account
 * CloudRequest only for command 345, and hands the shared SharkResultListener to the send. On a
 * fully successful reply, the listener passes the response Section to handleRetStruct.
 * handleRetStruct reports a mapped error or "no tasks", or walks every EventBatch and Payload
 * through handleConchTasks and handleConchItem. Payload data is decoded by code: 200 becomes an
 * Envelope for onUpdateResult, 301 a five-field TextBundle, and any other code a TagList of
 * strings for onCmdResult.
 */
package com.tencent.qqpim.galrodor2;

import android.content.Context;
import android.text.TextUtils;

import jce.CloudRequest;
import jce.CmdRequest;
import app.jce.IntTriple;
import app.jce.OrderInfo;
import jce.PullResponse;
import jce.ResponseContext;
import app.proto.Envelope;
import app.proto.EventBatch;
import app.proto.IntPair;
import app.proto.Payload;
import app.proto.Section;
import app.proto.TagList;
import app.proto.TextBundle;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import shark.SharkCallback;
import com.tencent.qqpim.core.network.shark.SharkClient;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.service.background.cloud.CloudCmd;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * Results arrive asynchronously on the listener; callers get nothing back from requestGalroDor3
 * itself.
 */
public class GalroDorRequesterImpl implements GalroDorRequester {

	private static final String TAG = GalroDorRequesterImpl.class.getSimpleName();
	
	/**
	 * Used only to read the app version code while building the cloud request for command 345.
	 */
	private Context context;
	
	/**
	 * May be null; every call site checks it before invoking, so a null callback silently discards
	 * results.
	 */
	private GalroDorCallback callback;
	
	/**
	 * One listener instance is created per requester and reused for every request it sends.
	 */
	private SharkCallback resultListener;
	
	public GalroDorRequesterImpl(Context context ,GalroDorCallback callback) {
		this.context = context;
		this.callback = callback;
		this.resultListener = new SharkResultListener();
	}
	
	/**
	 * The request is fire-and-forget; any outcome is reported later through the callback, or not
	 * at all when Shark fails.
	 */
	@Override
	public void requestGalroDor3(final int cmdId) {
		final int serviceId = 7000;
		CmdRequest req = new CmdRequest();

		// cmdId
		req.cmdId = new IntPair();
		// Only the second slot of the IntPair is set; the first keeps its default.
		req.cmdId.second = cmdId;

		// cloudRequest
		if (cmdId == 345) {
			Logger.d(TAG, "requestGalroDor() GalroDorId.CLOUD_CMD_PUSH");
			req.cloudRequest = buildCloudRequest();
		}

		
		// resp
		PullResponse resp = new PullResponse();
		// The response object is preallocated with an empty Section and ResponseContext and passed
		// as the structure Shark fills; the listener later checks that it is a PullResponse.
		resp.pullConchsResp = new Section();
		resp.context = new ResponseContext();
		// invoke shark req
		SharkClient.getInstance().send(serviceId,
				cmdId, req, resp, resultListener);
	}
	
    private final class SharkResultListener implements SharkCallback {
        @Override
        public void onFinish(int seq, int rcmd, int rcode, int retCode, PrileLia retStruct) {
            Logger.d(TAG, "seqNo = " + seq + " cmdId = " + rcmd + " retCode = "
                    + rcode + " dataRetCode = " + retCode);
            // Both the transport code rcode and the data retCode must be 0. Any failure, a
            // non-PullResponse result, or a null pullConchsResp is only logged, and no callback
            // fires.
            if (rcode == 0 && retCode == 0) {
                Logger.d(TAG, "ESharkCode.ERR_NONE");
                if (retStruct != null && retStruct instanceof PullResponse) {
                    Logger.d(TAG, "resp instanceof SCSyncPushShark");
                    PullResponse sharkResp = (PullResponse) retStruct;
                    
                    if (sharkResp.pullConchsResp != null) {
                        Logger.d(TAG, "retStruct.pullConchsResp != null");
                        handleRetStruct(rcmd, sharkResp.pullConchsResp , sharkResp.context);
                    }
                    
                }
            }
        }
    }
    
    /**
     * index 0 means success. A null or empty entries list yields onCmdResult with code 1006, a
     * null payload and zero task ids. A nonzero index is mapped through convertRetCode, e.g.
     * -10001 becomes 1002 and 7 becomes 1005.
     */
    private void handleRetStruct(int rcmd, Section retStruct , ResponseContext context) {
            Logger.d(TAG, "cmdId = " + rcmd);

            if (retStruct.index == 0) {
                Logger.d(TAG, "retStruct.result == ERETCODE._ERET_SUCC");
                List<EventBatch> taskList = retStruct.entries;
                if (taskList != null && taskList.size() > 0) {
                    handleConchTasks(rcmd, taskList , context);
                } else {
                    Logger.d(TAG, "no new cloud cmd");
                    if (callback != null) {
                        callback.onCmdResult(rcmd, null, 1006, null, 0, 0 , context);
                    }
                }
            } else {
                Logger.d(TAG, "retStruct.result == " + retStruct.index);
                if (callback != null) {
                	
                	int localCode = convertRetCode(retStruct.index);
                    callback.onCmdResult(rcmd, null, localCode, null, 0, 0 , context);
                }
            }
    }

    /**
     * The outer loop runs over batches and the inner loop over their payloads. Null batches and
     * null payloads are skipped, and a batch without events is only logged. Each payload is
     * handled on its own, so one batch can trigger several callbacks. A batch's startTime is
     * passed on as taskId and its endTime as taskSeqNo.
     */
    private void handleConchTasks(int cmdId, List<EventBatch> conchTaskList , ResponseContext context) {
            Logger.d(TAG, "handleResult() conchTaskList.size = " + conchTaskList.size());
            for (EventBatch task : conchTaskList) {
                if (task != null) {
                    Logger.d(TAG, "task.taskId = " + task.startTime);
                    Logger.d(TAG, "task.taskSeqno = " + task.endTime);
                    if (task.events != null && task.events.size() > 0) {
                        // 任务中包含多个指令
                        for (Payload conch : task.events) {
                            if (conch != null) {
                                Logger.d(TAG, "cmdId / conch.cmdId / conch.conchSeqno = " + cmdId
                                        + " / " + conch.code + " / " + conch.version);
                                handleConchItem(conch, task.startTime, task.endTime , context);
                            }
                        }
                    } else {
                        Logger.d(TAG, "task.conchList == null");
                    }
                }
            }
    }

    private void handleConchItem(Payload conch, long taskId, long taskSeqNo , ResponseContext context) {
            // A payload with no data is reported at once with code 1005, using the payload's own
            // code as rcmd and no payload object.
            if (conch.data == null) {
                if (callback != null) {
                    callback.onCmdResult(conch.code, null, 1005, null, taskId, taskSeqNo , context);
                }
                return;
            }

            JceInputStream jis = new JceInputStream(conch.data);
            // The server encoding is set before any string field is read, so the decoded arguments
            // come out as UTF-8 text.
            jis.setServerEncoding("UTF-8");

            List<String> cloudArgList = new ArrayList<String>();
            switch (conch.code) {
                
                // Code 200 returns early and goes only to onUpdateResult; it never produces an
                // onCmdResult.
                case 200:
                    Logger.d(TAG, "GalroDorId.CLOUD_CMD_SOFT_UPDATE");
                    handleSoftUpdate(conch, jis, taskId, taskSeqNo);
                    return;
                	
                case 301:
                    parseCmdArgs(jis, cloudArgList);
                    break;
                	
                // These listed codes fall through to default, so they are decoded exactly like any
                // unlisted code.
                case 304:
                case 339:
                case 345:
                case 347:
                case 1432:
                case 1435:
                case 1436:
                	
                default:
                	parseStringArgs(jis, cloudArgList);
            }
            
            // An empty list is reported as 1005 without the payload. For example, a TagList with
            // no tags ends here. A 301 payload never does, because parseCmdArgs always adds five
            // entries.
            if (cloudArgList.size() <= 0) {
                Logger.d(TAG, "cloudArgList.size() <= 0");
                if (callback != null) {
                    callback.onCmdResult(conch.code, null,
                            1005, null, taskId, taskSeqNo , context);
                }
            } else {
                Logger.d(TAG, "cloudArgList.size() > 0");
                if (callback != null) {
                    callback.onCmdResult(conch.code, conch,
                            0, cloudArgList, taskId, taskSeqNo , context);
                }
            }
        
    }
    
    /**
     * Reads a TextBundle and appends its five fields in the fixed order title, subtitle, body,
     * footer, label. Null fields are appended as null, so the list always grows by exactly five.
     */
    private void parseCmdArgs(JceInputStream jis, List<String> cloudArgList)
    {
        TextBundle args = new TextBundle();
        args.readFrom(jis);
        cloudArgList.add(args.title);
        cloudArgList.add(args.subtitle);
        cloudArgList.add(args.body);
        cloudArgList.add(args.footer);
        cloudArgList.add(args.label);
    }
    
    /**
     * Appends each tag in order. A null or empty tag list leaves cloudArgList unchanged, which
     * leads handleConchItem to report 1005.
     */
    private void parseStringArgs(JceInputStream jis, List<String> cloudArgList)
    {
        TagList args = new TagList();
        args.readFrom(jis);
        if (null != args.tags && args.tags.size() > 0) {
            for (String arg : args.tags) {
                cloudArgList.add(arg);
            }
        }
    }
    
    /**
     * Decodes the whole payload as an Envelope and reports it with retCode fixed at 0; there is no
     * ResponseContext to pass on.
     */
    private void handleSoftUpdate(Payload conch, JceInputStream jis, long taskId, long taskSeqno)
    {
        Envelope updateInfo = new Envelope();
        updateInfo.readFrom(jis);

        logUpdateInfo(updateInfo);

        if (callback != null) {
            callback.onUpdateResult(conch.code, conch, 0, updateInfo,
                    taskId, taskSeqno);
        }
    }

    /**
     * Debug logging only. The header and summary are null-checked before their fields are read,
     * while the other fields are concatenated directly, so a null value prints as "null".
     */
    private void logUpdateInfo(Envelope updateInfo)
    {
        Logger.d(TAG, "updateInfo.url " + updateInfo.token);
        Logger.d(TAG, "updateInfo.urlType " + updateInfo.kind);
        if (null != updateInfo.header){
            Logger.d(TAG, "updateInfo " + updateInfo.header.first);
            Logger.d(TAG, "updateInfo " + updateInfo.header.second);
            Logger.d(TAG, "updateInfo " + updateInfo.header.third);
        }
        Logger.d(TAG, "updateInfo.newBuildno = " + updateInfo.priority);
        Logger.d(TAG, "updateInfo.newVersionCode = " + updateInfo.retries);
        Logger.d(TAG, "updateInfo.newPkgSize = " + updateInfo.sequence);
        Logger.d(TAG, "updateInfo.newFeature = " + updateInfo.source);
        Logger.d(TAG, "updateInfo.market = " + updateInfo.destination);
        Logger.d(TAG, "updateInfo.isSilentDownload = " + updateInfo.active);
        if (null != updateInfo.summary){
            Logger.d(TAG, "updateInfo.silentDownloadInfo.title = " + updateInfo.summary.title);
            Logger.d(TAG, "updateInfo.silentDownloadInfo.msg = " + updateInfo.summary.subtitle);
            Logger.d(TAG, "updateInfo.silentDownloadInfo.type = " + updateInfo.summary.body);
            Logger.d(TAG, "updateInfo.silentDownloadInfo.askType = " + updateInfo.summary.footer);
            Logger.d(TAG, "updateInfo.silentDownloadInfo.url = " + updateInfo.summary.label);
        }
    }
    
    /**
     * 下面把服务器的返回码转换为本地错误码
     */
    private int convertRetCode(int serverCode)
    {
        int code = 0;
        // The values -10000 through -10003 map in order to 1001 through 1004, 0 stays 0, and any
        // other value becomes 1005. handleRetStruct never passes 0, since it handles index 0
        // itself.
        switch (serverCode) {
            case 0:
                code = 0;
                break;
            case -10000:
                code = 1001;
                break;
            case -10001:
                code = 1002;
                break;
            case -10002:
                code = 1003;
                break;
            case -10003:
                code = 1004;
                break;
            default:
                code = 1005;
                break;
        }
        return code;
    }
    
    
    /**
     * 构造请求任务
     */
    private CloudRequest buildCloudRequest() {
        // Each OrderInfo field is filled from the CloudCmd field shown beside it; this pairing,
        // not the field names, decides what the server receives, so both sides must change
        // together.
        CloudRequest req = new CloudRequest();

        CloudCmd pushArgs = buildClientArgs();

        OrderInfo requestOrderInfo = new OrderInfo();
        requestOrderInfo.orderId = pushArgs.clientVersion;
        requestOrderInfo.description = pushArgs.channelId;
        requestOrderInfo.discount = pushArgs.sdkVersion;

        requestOrderInfo.currency = pushArgs.model;
        requestOrderInfo.payer = pushArgs.brand;
        requestOrderInfo.receiver = pushArgs.deviceName;

        requestOrderInfo.sku = pushArgs.guid;
        requestOrderInfo.productId = pushArgs.imei;
        requestOrderInfo.title = pushArgs.productName;
        // quantity carries the numeric code of the platform enum that buildClientArgs sets to
        // ANDROID.
        requestOrderInfo.quantity = pushArgs.result.getCode();
        requestOrderInfo.price = pushArgs.versionCode;
        requestOrderInfo.address = pushArgs.signature;
        requestOrderInfo.note = pushArgs.language;
        requestOrderInfo.cost = pushArgs.httpClient;

        req.orderInfo = requestOrderInfo;
        req.requestSource = pushArgs.requestSource;
        req.netType = pushArgs.netType;
        // The platform number is a fixed literal, independent of args.result.
        req.platform = 4;

        return req;
    }

    /**
     * 构造push参数
     */
    private CloudCmd buildClientArgs() {
        // Gathers account, device and preference values into a CloudCmd. The trailing notes on
        // each line name the value being read, which often differs from the CloudCmd field it is
        // stored in.
        DeviceIdProvider deviceProvider = new DeviceIdProvider();
        CloudCmd args = new CloudCmd();
        args.clientVersion = AccountInfoImpl.getInstance().getAccount(); // 帐号
        args.channelId = PlatformInfo.getSdkVersion(); // apilevel
        args.model = StringUtil.nullToEmpty(deviceProvider.getDeviceId()); // channelid
        args.brand = ImeiUtil.getImei(); // imei
        args.deviceName = PlatformInfo.getImsi(); // imsi
        // Missing preferences fall back to an empty string for requestSource and 0 for netType.
        args.requestSource = PreferenceStore.getInstance().getString(
                "P_C_L_P_S_N", "");
        args.netType = PreferenceStore.getInstance().getInt(
                "P_C_L_P_T_M", 0);
        args.guid = PreferenceStore.getInstance().getLc(); // lc
        args.imei = AccountInfoImpl.getInstance().getLoginKey(); // loginkey
        args.productName = PlatformInfo.getModel(); // model
        args.result = CloudCmd.Platform.ANDROID; // ANDROID平台
        args.versionCode = AppInfo.getVersionCode(context); // 版本号
        args.sdkVersion = AppInfo.getChannelIdAsInt(); // buildNo
        Logger.d(TAG, "args.buildNo = " + args.sdkVersion);

        // 以下获取openId和loginKey，需要先进行解密
        String openId = decryptString(PreferenceStore.getInstance().getString(
                "O_A_W", ""));
        Logger.d(TAG, "openId = " + openId);
        // Both preference values are stored Base64-encoded and encrypted. decryptString yields an
        // empty string on any failure, so signature and language are never null.
        String loginKeyForOpenId = decryptString(PreferenceStore.getInstance().getString(
                "W_A_L", ""));
        args.signature = openId; // OpenId
        args.language = loginKeyForOpenId; // OpenId的LoginKey
        // The product, client and hotfix version numbers come from PreferenceStore constants, not
        // from the device.
        args.httpClient = new IntTriple(PreferenceStore.PRODUCT_VERSION,
                PreferenceStore.CLIENT_VERSION, PreferenceStore.HOTFIX_VERSION);

        Logger.d(TAG, "account = " + args.clientVersion);
        Logger.d(TAG, "apiLevel = " + args.channelId);
        Logger.d(TAG, "buildNo = " + args.sdkVersion);
        Logger.d(TAG, "channelId = " + args.model);
        Logger.d(TAG, "imei = " + args.brand);
        Logger.d(TAG, "imsi = " + args.deviceName);
        Logger.d(TAG, "lc = " + args.guid);
        Logger.d(TAG, "model = " + args.productName);
        // Login keys are logged through maskSecret, while the other collected values are logged as
        // they are.
        Logger.d(TAG, "loginkey = " + maskSecret(args.imei));
        Logger.d(TAG, "loginKey 2 = " + maskSecret(loginKeyForOpenId));
        Logger.d(TAG, "platform = " + args.result);
        Logger.d(TAG, "versionCode = " + args.versionCode);
        Logger.d(TAG, "reqType = " + args.requestType);
        Logger.d(TAG, "openId = " + args.signature);
        Logger.d(TAG, "loginkeyForOpenId = " + maskSecret(args.language));

        Logger.d(TAG, "productVer.pversion = " + args.httpClient.first);
        Logger.d(TAG, "productVer.cversion = " + args.httpClient.second);
        Logger.d(TAG, "productVer.hotfix = " + args.httpClient.third);

        return args;
    }

    /**
     * 日志中不输出密钥明文
     */
    private static String maskSecret(String secret) {
        // Returns an empty string for null or empty input and "***" otherwise, whatever the
        // secret's length.
        return TextUtils.isEmpty(secret) ? "" : "***";
    }
    
    /**
     * 对String进行解密，用于获取明文的openId和LoginKey
     * @param input 待解密的密文
     * @return 解密后的明文
     */
    private static String decryptString(String input) {
        // Runs three stages in order: Base64 decoding, decryption with the default key, then UTF-8
        // decoding. Empty input, a null result from either of the first two stages, or an
        // exception in the last stage all return an empty string, never null.
        String res = "";
        if (TextUtils.isEmpty(input)) {
            return res;
        }
        byte[] decoderBytes = Base64Codec.decode(input);
        if (decoderBytes == null) {
            return res;
        }
        byte[] derByte = EncryptTool.decryptBytesWithDefaultKey(decoderBytes);
        if (derByte == null) {
            return res;
        }
        try {
            // The charset is given by name, so the checked UnsupportedEncodingException is caught
            // below and turned into an empty result.
            res = new String(derByte, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            res = "";
        }
        return res;
    }
    
}
