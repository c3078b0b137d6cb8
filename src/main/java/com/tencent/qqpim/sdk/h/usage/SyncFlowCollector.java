/*
 * Records each step of one sync attempt as pipe-delimited stat lines, from the sync-button click
 * through login, password and identity checks to the sync itself. One shared instance holds
 * per-stage flags: a begin call sets a stage's pending flag, and that stage's success, failure or
 * end calls report only while the flag is set. The button click opens a session by storing the
 * sync type. A terminal event reports and then calls reset, which clears the type, so every later
 * event is dropped until the next click. Errors for login, password and identity are stored first
 * and reported by the matching end call.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.NetworkTypeUtil;
import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import pelmelix.common.device.OperatorUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 同步流程统计器
 * 
 */
public class SyncFlowCollector {
	/**
	 * 单例inctance
	 */
	private volatile static SyncFlowCollector instance = null;

	/**
	 * 监听不同类型同步事件
	 */
	private SyncProcessor.SyncType listener = null;

	/**
	 * 私有构造空函数
	 */
	private SyncFlowCollector() {
		super();
	}

	/**
	 * 获取实例
	 * 
	 * @return 单例
	 */
	public static SyncFlowCollector getInstance() {
		// The volatile field plus the second check inside the lock ensure that racing threads
		// create only one instance.
		if (instance == null) {
			synchronized (SyncFlowCollector.class) {
				if (instance == null) {
					instance = new SyncFlowCollector();
				}
			}
		}
		return instance;
	}

	/*
	 * 流程打点时当前记录状态声明
	 */
	private boolean loginKeyVerifying = false;

	/**
	 * Login, password and identity each keep the same trio of fields. The begin call sets a
	 * pending flag, the error-code call sets a failure flag and the last error code, and the end
	 * call reads all three.
	 */
	private boolean loggingIn = false;
	private boolean loginFailed = false;
	private int loginErrorCode = 0;

	private boolean pimPwPending = false;
	private boolean pimPwFailed = false;
	private int pimPwErrorCode = 0;

	private boolean identityVerifying = false;
	private boolean identityFailed = false;
	private int identityErrorCode = 0;

	private boolean syncing = false;

	/**
	 * These share-flow flags are set by begin calls, but reset leaves them untouched, so they
	 * carry over from one session to the next.
	 */
	private boolean createApPending = false;
	private boolean connectApPending = false;
	private boolean startServerPending = false;

	/**
	 * -------------- *同步流程时打点操作
	 * ---------------------------------------------------------
	 */
	public void onSyncButtonClicked(SyncProcessor.SyncType listener) {
		// Reset runs first to drop any earlier session's state. The type is stored before
		// reporting, otherwise reportEvent's null check would drop the click itself.
		reset();
		this.listener = listener;
		this.reportEvent(SyncEvent.CLICK_SYNC_BUTTON.getCode(), 0, 0);
	}

	public void onLargeDeleteBegin() {
		this.reportEvent(SyncEvent.LARGE_DELETE_BEGIN.getCode(), 0, 0);
	}

	public void onLargeDeleteSucc() {
		this.reportEvent(SyncEvent.LARGE_DELETE_SUCC.getCode(), 0, 0);
	}

	public void onLargeDeleteCancel() {
		// Report must come before reset, because reset clears the listener and a report made
		// afterwards would be silently dropped.
		this.reportEvent(SyncEvent.LARGE_DELETE_CANCEL.getCode(), 0, 0);
		reset();
	}

	public void onJurisdictionBegin() {
		this.reportEvent(SyncEvent.JURISDICTION_BEGIN.getCode(), 0, 0);
	}

	public void onJurisdictionSucc() {
		this.reportEvent(SyncEvent.JURISDICTION_SUCC.getCode(), 0, 0);
	}

	public void onJurisdictionCancel() {
		this.reportEvent(SyncEvent.JURISDICTION_CANCEL.getCode(), 0, 0);
		reset();
	}

	public void onLocalNetError() {
		this.reportEvent(SyncEvent.LOCAL_NET_0.getCode(), 0, 0);
		reset();
	}

	public void onNetNotOpen() {
		this.reportEvent(SyncEvent.NET_NOT_OPEN.getCode(), 0, 0);
		reset();
	}

	public void onSyncingConflict() {
		this.reportEvent(SyncEvent.IS_SYNCING.getCode(), 0, 0);
		reset();
	}

	public void onLoginKeyVerifyBegin() {
		this.loginKeyVerifying = true;
		this.reportEvent(SyncEvent.LOGINKEY_VERIFY_BEGIN.getCode(), 0, 0);
	}

	public void onLoginKeyVerifySucc() {
		// Outcome calls only count when a begin is pending. Clearing the flag means a duplicate
		// success or failure for the same begin is ignored.
		if (this.loginKeyVerifying == false) {
			return;
		}
		this.loginKeyVerifying = false;
		this.reportEvent(SyncEvent.LOGINKEY_VERIFY_SUCC.getCode(), 0, 0);
	}

	public void onLoginKeyVerifyFail(int errCode) {
		if (this.loginKeyVerifying == false) {
			return;
		}
		this.loginKeyVerifying = false;
		this.reportEvent(SyncEvent.LOGINKEY_VERIFY_FAIL.getCode(), 0, errCode);
	}

	public void onLoginKeyVerifyLostEfficacy() {
		if (this.loginKeyVerifying == false) {
			return;
		}
		this.loginKeyVerifying = false;
		this.reportEvent(SyncEvent.LOGINKEY_VERIFY_LOST_EFFICACY.getCode(), 0, 0);
	}

	public void onLoginBegin() {
		this.loggingIn = true;
		this.reportEvent(SyncEvent.LOGIN_BEGIN.getCode(), 0, 0);
	}

	public void onLoginSucc() {
		// Login success does not reset, so the session continues to later stages such as password
		// or sync.
		if (this.loggingIn == false) {
			return;
		}
		this.loggingIn = false;
		this.reportEvent(SyncEvent.LOGIN_SUCC.getCode(), 0, 0);
	}

	public void onLoginErrorCode(int errCode) {
		if (this.loggingIn == false) {
			return;
		}
		// Nothing is reported here; the code is kept for onLoginEnd, and if several arrive the
		// last one wins.
		this.loginFailed = true;
		this.loginErrorCode = errCode;
	}

	public void onLoginEnd() {
		if (this.loggingIn == false) {
			return;
		}

		// An end without a recorded error is reported as a cancellation, and either way the
		// session closes. Example: onLoginErrorCode(5) then onLoginEnd reports LOGIN_FAIL with 5
		// as the last field.
		if (this.loginFailed == true) {
			this.reportEvent(SyncEvent.LOGIN_FAIL.getCode(), 0, loginErrorCode);
		} else {
			this.reportEvent(SyncEvent.LOGIN_CANCEL.getCode(), 0, 0);
		}

		reset();
	}

	public void onPimPwBegin() {
		this.pimPwPending = true;
		this.reportEvent(SyncEvent.PIM_PW_BEGIN.getCode(), 0, 0);
	}

	public void onPimPwSucc() {
		if (this.pimPwPending == false) {
			return;
		}
		this.pimPwPending = false;
		this.reportEvent(SyncEvent.PIM_PW_SUCC.getCode(), 0, 0);
	}

	public void onPimPwErrorCode(int errCode) {
		if (this.pimPwPending == false) {
			return;
		}
		this.pimPwFailed = true;
		this.pimPwErrorCode = errCode;
	}

	public void onPimPwEnd() {
		if (this.pimPwPending == false) {
			return;
		}

		if (this.pimPwFailed == true) {
			this.reportEvent(SyncEvent.PIM_PW_FAIL.getCode(), 0, pimPwErrorCode);
		} else {
			this.reportEvent(SyncEvent.PIM_PW_CANCEL.getCode(), 0, 0);
		}

		reset();
	}

	public void onIdentityVerifyBegin() {
		this.identityVerifying = true;
		this.reportEvent(SyncEvent.IDENTITY_VERIFY_BEGIN.getCode(), 0, 0);
	}

	public void onIdentityVerifySucc() {
		if (this.identityVerifying == false) {
			return;
		}
		this.identityVerifying = false;
		this.reportEvent(SyncEvent.IDENTITY_VERIFY_SUCC.getCode(), 0, 0);
	}

	public void onIdentityVerifyErrorCode(int errorCode) {
		if (this.identityVerifying == false) {
			return;
		}
		this.identityFailed = true;
		this.identityErrorCode = errorCode;
	}

	public void onIdentityVerifyEnd() {
		if (this.identityVerifying == false) {
			return;
		}
		if (this.identityFailed == true) {
			this.reportEvent(SyncEvent.IDENTITY_VERIFY_FAIL.getCode(), 0, identityErrorCode);
		} else {
			this.reportEvent(SyncEvent.IDENTITY_VERIFY_CANCEL.getCode(), 0, 0);
		}

		reset();
	}

	public void onJumpToSyncInit() {
		this.reportEvent(SyncEvent.JUMP_TO_SYNCINIT_ACTIVITY.getCode(), 0, 0);
	}

	public void onSmsSelectCancel() {
		this.reportEvent(SyncEvent.SMS_SELECT_UI_CANCEL.getCode(), 0, 0);
		reset();
	}

	/**
	 * Begin sets syncing even with no open session. In that case reportEvent drops the begin
	 * event, and any outcome report is dropped too until a click stores a type.
	 */
	public void onSyncBegin() {
		this.syncing = true;
		this.reportEvent(SyncEvent.SYNC_BEGIN.getCode(), 0, 0);
	}

	/**
	 * The three sync outcomes pass the processed item count as the second numeric field, and each
	 * one ends the session.
	 */
	public void onSyncSucc(int processDataNum) {
		if (this.syncing == false) {
			return;
		}
		this.reportEvent(SyncEvent.SYNC_SUCC.getCode(), processDataNum, 0);
		reset();
	}

	public void onSyncFail(int processDataNum, int errCode) {
		if (this.syncing == false) {
			return;
		}
		this.reportEvent(SyncEvent.SYNC_FAIL.getCode(), processDataNum, errCode);
		reset();
	}

	public void onSyncCancel(int processDataNum) {
		if (this.syncing == false) {
			return;
		}
		this.reportEvent(SyncEvent.SYNC_CANCEL.getCode(), processDataNum, 0);
		reset();
	}

	public void onCreateApBegin() {
		Logger.i("SyncConvertionCollect", "addCreateAPBegin()");
		this.createApPending = true;
		// Share-flow events go through the same reportEvent, so they too need an open session.
		this.reportEvent(SyncEvent.Share_CreateAP_BEGIN.getCode(), 0, 0);
	}

	public void onCreateApSucc() {
		if (this.createApPending == false) {
			return;
		}
		Logger.i("SyncConvertionCollect", "addCreateAPSucc()");
		this.createApPending = false;
		this.reportEvent(SyncEvent.Share_CreateAP_SUCC.getCode(), 0, 0);
	}

	public void onConnectApBegin() {
		Logger.i("SyncConvertionCollect", "addConnectAPBegin()");
		this.connectApPending = true;
		this.reportEvent(SyncEvent.Share_ConnectAP_BEGIN.getCode(), 0, 0);
	}

	public void onConnectApSucc() {
		if (this.connectApPending == false) {
			return;
		}
		Logger.i("SyncConvertionCollect", "addConnectAPSucc()");
		this.connectApPending = false;
		this.reportEvent(SyncEvent.Share_ConnectAP_SUCC.getCode(), 0, 0);
	}

	public void onConnectApFail() {
		if (this.connectApPending == false) {
			return;
		}
		Logger.i("SyncConvertionCollect", "addConnectAPFail()");
		this.connectApPending = false;
		this.reportEvent(SyncEvent.Share_ConnectAP_FAIL.getCode(), 0, 0);
	}

	public void onStartServerBegin() {
		Logger.i("SyncConvertionCollect", "addStartHttpServerBegin()");
		this.startServerPending = true;
		this.reportEvent(SyncEvent.Share_StartServer_BEGIN.getCode(), 0, 0);
	}

	public void onStartServerSucc() {
		if (this.startServerPending == false) {
			return;
		}
		Logger.i("SyncConvertionCollect", "addStartHttpServerSucc()");
		this.reportEvent(SyncEvent.Share_StartServer_SUCC.getCode(), 0, 0);
	}

	public void onStartServerFail() {
		if (this.startServerPending == false) {
			return;
		}
		Logger.i("SyncConvertionCollect", "addStartHttpServerFail()");
		this.reportEvent(SyncEvent.Share_StartServer_FAIL.getCode(), 0, 0);
	}

	/**
	 * 流程跟踪级别
	 */
	private static enum SyncEvent {
		/**
		 * Codes are grouped by stage in tens: the last digit is 0 for begin, 1 for success, 2 for
		 * failure and 3 for cancel, and the share flow uses the same scheme offset by 10000. Some
		 * codes break the pattern, such as 13 for lost efficacy and 90 to 93 for standalone
		 * events.
		 */
		CLICK_SYNC_BUTTON(0), LOGINKEY_VERIFY_BEGIN(10), LOGINKEY_VERIFY_SUCC(11), LOGINKEY_VERIFY_FAIL(12), LOGINKEY_VERIFY_LOST_EFFICACY(
				13), LOGIN_BEGIN(20), LOGIN_SUCC(21), LOGIN_FAIL(22), LOGIN_CANCEL(23), PIM_PW_BEGIN(30), PIM_PW_SUCC(
				31), PIM_PW_FAIL(32), PIM_PW_CANCEL(33), IDENTITY_VERIFY_BEGIN(40), IDENTITY_VERIFY_SUCC(
				41), IDENTITY_VERIFY_FAIL(42), IDENTITY_VERIFY_CANCEL(43), JURISDICTION_BEGIN(50), JURISDICTION_SUCC(
				51), JURISDICTION_CANCEL(52), LARGE_DELETE_BEGIN(60), LARGE_DELETE_SUCC(61), LARGE_DELETE_CANCEL(
				62), LOCAL_NET_0(70), NET_NOT_OPEN(80), IS_SYNCING(90), JUMP_TO_SYNCINIT_ACTIVITY(
				91), SYNCINIT_IN_MAIN_ACTIVITY(92), SMS_SELECT_UI_CANCEL(93), SYNC_BEGIN(100), SYNC_SUCC(
				101), SYNC_FAIL(102), SYNC_CANCEL(103), Share_Pair_BEGIN(10010), Share_Pair_SUCC(
				10011), Share_Pair_FAIL(10012), Share_Pair_CANCEL(10013), Share_CreateAP_BEGIN(
				10020), Share_CreateAP_SUCC(10021), Share_CreateAP_FAIL(10022), Share_CreateAP_CANCEL(
				10023), Share_ConnectAP_BEGIN(10030), Share_ConnectAP_SUCC(10031), Share_ConnectAP_FAIL(
				10032), Share_ConnectAP_CANCEL(10033), Share_Send_BEGIN(10040), Share_Send_SUCC(
				10041), Share_Send_FAIL(10042), Share_Send_CANCEL(10043), Share_GetFile_BEGIN(
				10050), Share_GetFile_SUCC(10051), Share_GetFile_FAIL(10052), Share_GetFile_CANCEL(
				10053), Share_GetFile_Retry(10054), Share_SaveFile_BEGIN(10060), Share_SaveFile_SUCC(
				10061), Share_SaveFile_FAIL(10062), Share_SaveFile_CANCEL(10063), Share_StartServer_BEGIN(
				10070), Share_StartServer_SUCC(10071), Share_StartServer_FAIL(10072), Share_StartServer_CANCEL(
				10073);
		int code;

		public int getCode() {
			return code;
		}

		SyncEvent(int code) {
			this.code = code;
		}
	}

	/**
	 * 打点事件
	 * 
	 * @param evenyType
	 * @param processedCount
	 * @param errCodeorProcessedSubCount
	 */
	private void reportEvent(int evenyType, int processedCount, int errCodeorProcessedSubCount) {
		// 判断是否需要打点

		if (this.listener == null) {
			// No open session: the event is dropped before any device or network lookup.
			return;
		}

		SyncProcessor.SyncType type = this.listener;

		String deviceModel = PlatformInfo.getRomInfo();
		// The operator type is derived from the IMSI and written as a number.
		int imsi = OperatorUtil.getOperatorType(PlatformInfo.getImsi());

		final String netTypeName = NetworkTypeUtil.getNetworkTypeName();
		short networkType = 0;
		// Only the exact names wifi, 2g and 3g map to 1, 2 and 3; any other name, such as 4g,
		// becomes 0.
		if (netTypeName.equals("wifi")) {
			networkType = 1;
		} else if (netTypeName.equals("2g")) {
			networkType = 2;
		} else if (netTypeName.equals("3g")) {
			networkType = 3;
		} else {
			networkType = 0;
		}

		// Each field is wrapped in pipes. Example: wifi, sync type code 2 and LOGIN_FAIL with
		// error 5 give |rom|operator|1|2|22|0|5|.
		StringBuilder sb = new StringBuilder();
		sb.append("|");
		sb.append(deviceModel);
		sb.append("|");
		sb.append(imsi);
		sb.append("|");
		sb.append(networkType);
		sb.append("|");
		sb.append(type.getCode());
		sb.append("|");
		sb.append(evenyType);
		sb.append("|");
		sb.append(processedCount);
		sb.append("|");
		sb.append(errCodeorProcessedSubCount);
		sb.append("|");

		final String ul = sb.toString();
		Logger.i("SyncConvertionCollect", "add " + ul);

		// The line is recorded as a named stat under id 30204.
		PerfStatsDelegate.recordNamed(30204, ul);
	}

	/**
	 * 重置所有的变量
	 */
	public void reset() {
		// Clearing the listener is what closes the session. While it is null, reportEvent drops
		// every event until onSyncButtonClicked stores a new type.
		this.listener = null;

		this.loggingIn = false;
		this.loginFailed = false;
		this.loginErrorCode = 0;

		this.pimPwPending = false;
		this.pimPwFailed = false;
		this.pimPwErrorCode = 0;

		this.identityVerifying = false;
		this.identityFailed = false;
		this.identityErrorCode = 0;

		this.syncing = false;
		
		this.loginKeyVerifying=false;
	}
}
