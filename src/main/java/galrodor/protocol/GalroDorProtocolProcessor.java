/*
 * Builds pull requests and a push subscription through SharkNetworkManager, decodes the conch
 * tasks that come back, and reports each result to the ReportListener. Pulls start in onFailed and
 * answer through PullListener, handlePullResponse and handlePullTasks. Pushes start in onFinish2
 * and answer through PushListener and handlePushConchs. Both paths end in handleConch, which
 * decodes the conch data by cmdId: 200 becomes a CmdTaskInfo for onReportResult, and others become
 * a string list for onReportResultWithFiles. Pulled conchs report plan false and pushed ones plan
 * true; pull network errors also report true.
 */
package galrodor.protocol;

import DorveRio.CatfishSettingResp;
import DorveRio.GalroDorInfo;
import DorveRio.CmdTaskInfo;
import DorveRio.ConchArgs;
import DorveRio.ConchState;
import DorveRio.ConchTask;
import DorveRio.PullConchsResp;
import DorveRio.PushConchs;

import BELNONOR.GalroDorExtra;
import BELNONOR.ConchItem;
import BELNONOR.ConchPair;
import BELNONOR.ClientInfo;
import BELNONOR.ProductVer;
import BELNONOR.PullConchsResult;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.service.background.protocol.PushRuleArgs;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountInfo2;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.TextCodec;
import network.NetworkChecker;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

public final class GalroDorProtocolProcessor implements TaskListener {

	private static final String TAG = "GalroDorProtocolProcessor";

	/**
	 * May be null; every report checks it first, and with no callback results are dropped.
	 */
	private ReportListener callback;
	private ResponseCallback pullListener;
	private ResponseCallback pushListener;
	
	private Context context;

	public GalroDorProtocolProcessor(Context context, ReportListener callback) {
		this.context = context;
		this.callback = callback;
		pullListener = new PullListener();
		pushListener = new PushListener();
	}
	
	@Override
	public void onFailed(int cmdId) {
		// The request carries only the cmdId in conchState. Id 345 also gets a ConchItem with
		// client details.
		ConchPair pair = new ConchPair();
		pair.conchState = new ConchState();
		pair.conchState.cmdId = cmdId;
		if (cmdId == 345) {
			FileLog.logInfo(TAG, "requestGalroDor() GalroDorId.CLOUD_CMD_PUSH");
			pair.conchItem = buildGalroDorArgs();
		}
		// An empty PullConchsResult goes with the request. PullListener acts only on a
		// PullConchsResult response whose resp field is non-null.
		PullConchsResult retStruct = new PullConchsResult();
		retStruct.resp = new PullConchsResp();
		retStruct.extra = new GalroDorExtra();
		SharkNetworkManager.getInstance().sendRequestWithCallback(7000, cmdId, pair, retStruct, pullListener);
	}

	@Override
	public void onFinish2() {
		FileLog.logInfo(TAG, "start to listen GalroDor");
		PushConchs scpc = new PushConchs();
		scpc.conchTasks = new ArrayList<ConchTask>();
		// The push subscription is given an empty PushConchs. Push payloads arrive later in
		// PushListener.
		SharkNetworkManager.getInstance().listenSharkPush(10010, scpc, pushListener);
	}
	
	private void handlePushConchs(PushConchs scPushConchs) {
		FileLog.logInfo(TAG, 
				"retStruct.result == ERETCODE._ERET_SUCC");
		// A push with no tasks reaches no observer; it is only counted by network state, like a
		// push error.
		if (scPushConchs.conchTasks == null || scPushConchs.conchTasks.size() <= 0) {
			FileLog.logInfo(TAG, "scPushConchs.conchTaskList == null");
			reportNoCmdResult();
			return;
		}
		
		FileLog.logInfo(TAG, 
				"scPushConchs.conchTaskList.size = " + scPushConchs.conchTasks.size());
		List<ConchTask> taskList = scPushConchs.conchTasks;
		for (ConchTask task : taskList) {
			// Null tasks, tasks with empty conch lists and null conchs are skipped without any
			// report.
			if (task == null) {
				continue;
			}
			
			FileLog.logInfo(TAG, "task.taskId = " + task.taskId);
			FileLog.logInfo(TAG, "task.taskSeqno = " + task.taskSeqno);
			if (task.conchList == null || task.conchList.size() <= 0) {
				FileLog.logInfo(TAG, "task.conchList == null");
				continue;
			}
			
			List<GalroDorInfo> conchList = task.conchList;
			for (GalroDorInfo info : conchList) {
				if (info == null) {
					continue;
				}
				FileLog.logInfo(TAG, "conch.cmdId / conch.conchSeqno =  / " 
						+ info.cmdId + " / " + info.conchSeqno);
				// Push conchs are handled with plan=true and no GalroDorExtra.
				handleConch(info, task.taskId, task.taskSeqno, null, true);
			}
		}		
	}

	/**
	 * Three outcomes. Result 0 with tasks decodes each conch. Result 0 without tasks reports 1006:
	 * cmdId 200 through onReportResult, any other id through onReportResultWithFiles. A non-zero
	 * result is mapped by toCloudRetCode.
	 */
	private void handlePullResponse(int cmdId, PullConchsResp retStruct, GalroDorExtra galroDorExtra) {
		FileLog.logInfo(TAG, "cmdId = " + cmdId);
		if (retStruct.result == 0) {
			FileLog.logInfo(TAG, "retStruct.result == ERETCODE._ERET_SUCC");
			List<ConchTask> conchTaskList = retStruct.conchTasks;
			if (conchTaskList != null && conchTaskList.size() > 0) {
				handlePullTasks(cmdId, conchTaskList, galroDorExtra);
			} else {
				FileLog.logInfo(TAG, "no new cloud cmd = " + cmdId);
				if (callback != null) {
					if (cmdId == 200) {
						callback.onReportResult(cmdId, null, 
								1006, null, 0, 0, false);
					} else {
						callback.onReportResultWithFiles(cmdId, null, 
								1006, null, 0, 0, galroDorExtra, false);
					}
				}
			}
		} else {
			FileLog.logInfo(TAG, 
					"retStruct.result == " + retStruct.result);
			if (callback != null) {
				int retCode = toCloudRetCode(retStruct.result);
				// The error path always uses onReportResultWithFiles, even for cmdId 200. Example:
				// server result -10002 reaches the engine as 1003.
				callback.onReportResultWithFiles(cmdId, null, retCode, null, 0, 0, galroDorExtra, false);
			}
		}
	}
	
	/**
	 * Each non-null conch is handled with the response's extra and plan false. Null tasks or
	 * conchs, and empty conch lists, are skipped without a report.
	 */
	private void handlePullTasks(int cmdId, List<ConchTask> conchTaskList, GalroDorExtra galroDorExtra) {
		FileLog.logInfo(TAG, 
				"handlePullResult() conchTaskList.size = " + conchTaskList.size());
		for (ConchTask task : conchTaskList) {
			if (task == null) {
				continue;
			}
			FileLog.logInfo(TAG, "task.taskId = " + task.taskId);
			FileLog.logInfo(TAG, "task.taskSeqno = " + task.taskSeqno);
			if (task.conchList == null || task.conchList.size() <= 0) {
				FileLog.logInfo(TAG, "task.conchList == null");
				continue;
			}
			
			List<GalroDorInfo> conchList = task.conchList;
			for (GalroDorInfo info : conchList) {
				if (info == null) {
					continue;
				}
				FileLog.logInfo(TAG, 
						"cmdId / conch.cmdId / conch.conchSeqno = " + cmdId + " / " 
						+ info.cmdId + " / " + info.conchSeqno);
				handleConch(info, task.taskId, task.taskSeqno, galroDorExtra, false);
			}
		}
	}
	
	/**
	 * Every path ends in exactly one report, unless the callback is null: 1005 for missing data,
	 * the CmdTaskInfo path for 200, or 0 or 1005 depending on whether any arguments were decoded.
	 */
	private void handleConch(GalroDorInfo info, long taskId, long taskSeqno, GalroDorExtra galroDorExtra, 
			boolean plan) {
		FileLog.logInfo(TAG, "cmdId:pushStyle:taskId = " + info.cmdId + ":" 
				+ plan + ":" + taskId);
		// With no data the result is 1005. The 200 path passes the info along; other ids pass null
		// info.
		if (info.data == null) {
			if (callback != null) {
				if (info.cmdId == 200) {
					callback.onReportResult(info.cmdId, info, 1005, 
							null, taskId, taskSeqno, plan);
				} else {
					callback.onReportResultWithFiles(info.cmdId, null, 1005, 
						null, taskId, taskSeqno, galroDorExtra, plan);
				}
			}
			return;
		}
		
		// The conch's data bytes are decoded as UTF-8 strings by the input stream.
		JceInputStream jis = new JceInputStream(info.data);
		jis.setServerEncoding("UTF-8");
		//argument
		List<String> cloudArgList = new ArrayList<String>();
		
		FileLog.logInfo(TAG, "conch.cmdId = " + info.cmdId);
		// Id 200 returns early through handleSoftUpdate3. Ids 301, 615 and 1701 are read as
		// ConchArgs, and every other id as CatfishSettingResp.
		switch (info.cmdId) {
		case 200:
			FileLog.logInfo(TAG, 
					"GalroDorId.CLOUD_CMD_SOFT_UPDATE");
			handleSoftUpdate3(info, jis, taskId, taskSeqno, plan);
			return;
		case 301:
		case 615:
		case 1701:
			parseConchArgs(jis, cloudArgList);
			break;
		default:
			parseCommonArgs(jis, cloudArgList);
			break;
		}		
		
		// ConchArgs always adds five entries, so an empty list here comes only from a settings
		// response with no values.
		if (cloudArgList.size() <= 0) {
			FileLog.logInfo(TAG, "cloudArgList.size() <= 0");
			if (callback != null) {
				callback.onReportResultWithFiles(info.cmdId, null, 
						1005, null, taskId, taskSeqno, galroDorExtra, plan);
			}
		} else {
			FileLog.logInfo(TAG, "cloudArgList.size() > 0");
			if (callback != null) {
				callback.onReportResultWithFiles(info.cmdId, info, 0, 
						cloudArgList, taskId, taskSeqno, galroDorExtra, plan);
			}
		}
	}

	/**
	 * Adds all five arguments in order, including null ones, so the list size is always 5.
	 */
	private void parseConchArgs(JceInputStream jis, List<String> cloudArgList) {
		ConchArgs conchArgs = new ConchArgs();
		conchArgs.readFrom(jis);
		cloudArgList.add(conchArgs.arg1);
		cloudArgList.add(conchArgs.arg2);
		cloudArgList.add(conchArgs.arg3);
		cloudArgList.add(conchArgs.arg4);
		cloudArgList.add(conchArgs.arg5);
	}

	/**
	 * A null or empty values list adds nothing, which leads handleConch to report 1005.
	 */
	private void parseCommonArgs(JceInputStream jis, List<String> cloudArgList) {
		CatfishSettingResp catfishSettingResp = new CatfishSettingResp();
		catfishSettingResp.readFrom(jis);
		if (catfishSettingResp.values == null || catfishSettingResp.values.size() <= 0) {
			return;
		}
		for (String conf : catfishSettingResp.values) {
			cloudArgList.add(conf);
		}
	}

	/**
	 * Reports 0 for whatever CmdTaskInfo was read; no empty check is made.
	 */
	private void handleSoftUpdate3(GalroDorInfo conch, JceInputStream jis, 
			long taskId, long taskSeqno, boolean plan) {
		FileLog.logInfo(TAG, 
				"handleSoftUpdate() taskId = " + taskId);
		CmdTaskInfo updateInfo = new CmdTaskInfo();
		updateInfo.readFrom(jis);
		if (callback != null) {
			callback.onReportResult(conch.cmdId, conch, 
					0, updateInfo, taskId, taskSeqno, plan);
		}
	}
	
	/**
	 * Copies the common client fields into a ClientInfo. loginState is fixed at 4.
	 */
	private ConchItem buildGalroDorArgs() {
		ConchItem conchItem = new ConchItem();
		PushRuleArgs args = buildCommonInfo();
		ClientInfo conchRequestInfo = new ClientInfo();
		conchRequestInfo.account = args.account;
		conchRequestInfo.apiLevel = args.apiLevel;
		conchRequestInfo.buildNo = args.buildNo;
		conchRequestInfo.channelId = args.channelId;
		conchRequestInfo.imei = args.imei;
		conchRequestInfo.imsi = args.imsi;
		conchRequestInfo.lc = args.lc;
		conchRequestInfo.loginKey = args.loginKey;
		conchRequestInfo.model = args.model;
		conchRequestInfo.platform = args.platform;
		conchRequestInfo.versionCode = args.versionCode;
		conchRequestInfo.openId = args.openId;
		conchRequestInfo.loginKeyForOpenId = args.loginKeyForOpenId;
		conchRequestInfo.productVer = args.productVer;
		conchItem.clientInfo = conchRequestInfo;
		conchItem.lastPushSeqNo = args.lastPushSeqNo;
		conchItem.lastPushTime = args.lastPushTime;
		conchItem.loginState = 4;
		return conchItem;
	}
	

	private PushRuleArgs buildCommonInfo() {
		PushRuleArgs args = new PushRuleArgs();
		args.account = AccountInfo2.getInstance().getAccount();
		args.apiLevel = PlatformInfo.getSdkVersion();
		args.channelId = StringUtil
				.nullToEmpty(DeviceInfoFacade.getChannel());
		args.imei = PlatformInfo.getImei();
		args.imsi = PlatformInfo.getImsi();
		// Defaults are "" and 0 when nothing has been stored under these keys.
		args.lastPushSeqNo = SharedPrefsSettings.getInstance().getString("P_C_L_P_S_N", "");
		args.lastPushTime = SharedPrefsSettings.getInstance().getInt("P_C_L_P_T_M", 0);
		args.lc = ConfigFacade.getSyncedText();
		args.loginKey = AccountInfo2.getInstance().getLoginKey();
		args.model = PlatformInfo.getModel();
		args.platform = 1;
		args.versionCode = DeviceInfoFacade.getVersionCode(context);
		args.buildNo = DeviceInfoFacade.getBuildNo();

		// Both stored values go through decodeStoredValue and become "" when missing or
		// undecodable.
		String openId = SharedPrefsSettings.getInstance().getString("O_A_W", "");
		openId = decodeStoredValue(openId);

		String loginKeyForOpenId = SharedPrefsSettings.getInstance().getString("W_A_L", "");
		loginKeyForOpenId = decodeStoredValue(loginKeyForOpenId);
		args.openId = openId;
		args.loginKeyForOpenId = loginKeyForOpenId;

		ProductVer pv = new ProductVer(ConfigFacade.getVersionMajor(), ConfigFacade.getVersionMinor(), ConfigFacade.getVersionPatch());
		args.productVer  = pv;
		
		FileLog.logInfo(TAG, "args.buildNo = " + args.buildNo);
		FileLog.logInfo(TAG, "openId = " + openId);
		FileLog.logInfo(TAG, "account = " + args.account);
		FileLog.logInfo(TAG, "apiLevel = " + args.apiLevel);
		FileLog.logInfo(TAG, "buildNo = " + args.buildNo);
		FileLog.logInfo(TAG, "channelId = " + args.channelId);
		FileLog.logInfo(TAG, "imei = " + args.imei);
		FileLog.logInfo(TAG, "imsi = " + args.imsi);
		FileLog.logInfo(TAG, "lc = " + args.lc);
		FileLog.logInfo(TAG, "model = " + args.model);
		FileLog.logInfo(TAG, "loginkey = ***");
		FileLog.logInfo(TAG, "loginKey 2 = ***");
		FileLog.logInfo(TAG, "platform = " + args.platform);
		FileLog.logInfo(TAG, "versionCode = " + args.versionCode);
		FileLog.logInfo(TAG, "reqType = " + args.reqType);
		FileLog.logInfo(TAG, "openId = " + args.openId);
		FileLog.logInfo(TAG, "loginkeyForOpenId = ***");
		FileLog.logInfo(TAG, "productVer.pversion = " + args.productVer.pversion);
		FileLog.logInfo(TAG, "productVer.cversion = " + args.productVer.cversion);
		FileLog.logInfo(TAG, "productVer.hotfix = " + args.productVer.hotfix);
		return args;
	}

	/**
	 * Runs three steps in order: TextCodec.decode, decryption with the default key, then building
	 * a UTF-8 string. An empty input or a null from either step gives "".
	 */
	private static String decodeStoredValue(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		byte[] bytes = TextCodec.decode(str);
		if (bytes == null) {
			return "";
		}

		bytes = EncryptTool.decryptBytesWithDefaultKey(bytes);
		if (null == bytes) {
			return "";
		} else {
			String s = "";
			try {
				s = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
	}
	
	/**
	 * Counts 31050 when offline and 30957 otherwise, the same split as the engine's failure
	 * counting.
	 */
	private void reportNoCmdResult() {
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			SoftUseUploadController.reportCount(31050,false);
		} else {
			SoftUseUploadController.reportCount(30957,false);
		}
	}
	
	/**
	 * Maps server result codes to the codes observers receive. Example: -10001 becomes 1002, and
	 * any unlisted code becomes 1005.
	 */
	private int toCloudRetCode(int retStruct_result) {
		switch (retStruct_result) {
		case 0:
			return 0;
		case -10003:
			return 1004;
		case -10002:
			return 1003;
		case -10001:
			return 1002;
		case -10000:
			return 1001;
		default:
			return 1005;
		}
	}
	
	/*****请求监听***/
	private final class PullListener implements ResponseCallback {

		/**
		 * A non-zero rc is passed on raw, with plan true, zero ids and no extra. cmdId 200 goes
		 * through onReportResult.
		 */
		@Override
		public void onFinish(int seqNo, int cmdId, int rc, int dataRetCode, PrileLia resp) {			
			FileLog.logInfo(TAG, 
					"onFinish() seqNo = " + seqNo
					+ " cmdId = " + cmdId
					+ " retCode = " + rc
					+ " dataRetCode = " + dataRetCode);
			if (rc == 0) {
				FileLog.logInfo(TAG, 
						"ESharkCode.ERR_NONE");
				// With rc 0 but a response of another type, or a null resp field, nothing is
				// reported and no observer is called.
				if (resp != null && resp instanceof PullConchsResult) {
					FileLog.logInfo(TAG, 
							"resp instanceof SCSyncPushShark");
					PullConchsResult syncPushSharkResponse = (PullConchsResult) resp;
					
					if (syncPushSharkResponse.resp != null) {
						FileLog.logInfo(TAG, 
								"retStruct.pullConchsResp != null");
						handlePullResponse(cmdId, syncPushSharkResponse.resp, syncPushSharkResponse.extra);
					}
				}
			} else {
				FileLog.logInfo(TAG, 
						"PullGalroDorListener retCode = " + rc);
				if (callback != null) {
					if (cmdId == 200) {
						callback.onReportResult(cmdId, null, rc, null, 0, 0, true);
					} else {
						callback.onReportResultWithFiles(cmdId, null, rc, null, 0, 0, null, true);
					}
				}
			}
		}
	}
	
	
	private final class PushListener implements ResponseCallback {

		/**
		 * Only a successful PushConchs payload is decoded. An error rc or any other payload is
		 * just counted by network state.
		 */
		@Override
		public void onFinish(int seqNo, int cmdId, int rc, int dataRetCode, PrileLia resp) {
			FileLog.logInfo(TAG, 
					"PushGalroDorListener onFinish seqNo|cmdId|retCode|dataRetCode=" + seqNo + "|" + cmdId + "|" + rc + "|" + dataRetCode);
			
			if (rc == 0) {
				FileLog.logInfo(TAG, 
						"PushGalroDorListener ESharkCode.ERR_NONE");
				if (resp != null && resp instanceof PushConchs) {
					FileLog.logInfo(TAG, 
							"PushGalroDorListener resp instanceof SCPushConchs");
					PushConchs scPushConchs = (PushConchs) resp;
					handlePushConchs(scPushConchs);
				} else {
					reportNoCmdResult();
				}
			} else {
				reportNoCmdResult();
			}
		}
	}
}
