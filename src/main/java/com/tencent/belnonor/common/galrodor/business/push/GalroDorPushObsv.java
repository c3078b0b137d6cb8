/*
 * Handles the push-message command and keeps the last received one in SharedPrefsSettings so it
 * can be replayed later. parse turns six or seven string parameters into a PushCmdData.
 * handleResult then either forwards fresh data to the PushListener and caches it, or, on result
 * code 1006, rebuilds the cached command and checks that it has not expired. A valid cached
 * command is forwarded as result 0 with the cached response extra. The cache is three "@@"-joined
 * strings for the command, its timing fields and its tip fields, plus a fourth for the response;
 * clearCache empties all four together.
 */
package com.tencent.belnonor.common.galrodor.business.push;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorExtraParams;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 推送消息云指令结果监听器
 *
 */
public class GalroDorPushObsv implements PushResultListener {

	private static final String TAG = "GalroDorPushObsv";

	/**
	 * Receives every outcome: success with data, 1005 when neither cache nor server supplies a
	 * command, or the original failure code with null data.
	 */
	public interface PushListener {
		/**
		 * 云指令执行结果回调
		 * 
		 * @param result
		 *            结果码
		 */
		public abstract void onResult2(GalroDorInfo originalCmd, long cmdReceiveTime, long cmdFinishTime, int result, PushCmdData data, GalroDorExtra extra);
	}

	private PushListener mListener;

	public GalroDorPushObsv(PushListener listener) {
		this.mListener = listener;
	}

	/**
	 * Only index and number format errors are caught and turned into null; any other exception
	 * from parsing propagates to the caller.
	 */
	@Override
	public Object parse(List<String> params) {
		try {
			PushCmdData push = new PushCmdData();
			handleResult(push, params);
			return push;
		} catch (IndexOutOfBoundsException e) {
			FileLog.logError(TAG, "e1 = " + e.getMessage());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			FileLog.logError(TAG, "e2 = " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void handleResult(int result, GalroDorInfo originalCmd, Object data, long cmdReceiveTime, long cmdFinishTime, GalroDorExtra extra) {
		GalroDorExtra copyGalroDorExtra = null;
		PushCmdData push = null;
		// Result 0 falls through with push still null, so control reaches the data check below.
		// Result 1006 consults the cache first. Any other code is forwarded with no data, and
		// nothing is cached or reported.
		if (result == 0) {
			// 执行云指令成功
		} else if (result == 1006) { // 无推送云指令
			FileLog.logError(TAG, "no config new push cmd !!");
			// 取出缓存的云指令响应
			copyGalroDorExtra = getPushRespFromCache();
			// 取出缓存的推送云指令，并判断缓存的有效性
			push = getPushCmdFromCache();
			// On 1006 without a valid cached command the listener gets 1005.
			if (push == null) {
				FileLog.logError(TAG, "push == null");
				if (mListener != null) {
					mListener.onResult2(originalCmd, cmdReceiveTime, cmdFinishTime, 1005, null, null);
				}
				GalroDorReport.reportGalroDorResult(originalCmd.cmdId, originalCmd, cmdReceiveTime, cmdFinishTime, 1005);
				GalroDorReport.reportCmdExecResult(345, 2);
				return;
			}
		} else {
			// 执行云指令失败
			if (mListener != null) {
				mListener.onResult2(originalCmd, cmdReceiveTime, cmdFinishTime, result, null, null);
			}
			return;
		}

		// 缓存有效，使用缓存
		if (push != null) {
			FileLog.logInfo(TAG, "push != null, use cache push cmd !");
			if (mListener != null) {
				mListener.onResult2(originalCmd, cmdReceiveTime, cmdFinishTime, 0, push, copyGalroDorExtra);
			}
			GalroDorReport.reportCmdExecResult(345, 1);
			return;
		}

		// 缓存没能命中且后台没有下发新的指令，则通知缓存命中失败
		if (data == null) {
			if (mListener != null) {
				mListener.onResult2(originalCmd, cmdReceiveTime, cmdFinishTime, 1005, null, null);
			}
			// 上报云指令结果
			GalroDorReport.reportGalroDorResult(originalCmd.cmdId, originalCmd, cmdReceiveTime, cmdFinishTime, 1005);
			GalroDorReport.reportCmdExecResult(345, 2);
			return;
		}

		FileLog.logInfo(TAG, "get new push config cmd from server !!!");

		// 服务器给出了新的指令
		push = (PushCmdData) data;
		push.baseResult = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(push.baseResult, originalCmd, cmdReceiveTime);
		// The listener is called before caching, and receives the live extra rather than the
		// cached one.
		if (mListener != null) {
			mListener.onResult2(originalCmd, cmdReceiveTime, cmdFinishTime, result, push, extra);
		}
		// 缓存新指令
		cachePushCmd(push);
		cachePushResp(extra);
	}

	/**
	 * 解析云指令参数
	 * 
	 * @param params
	 * @throws IndexOutOfBoundsException
	 * @throws NumberFormatException
	 */
	private void handleResult(PushCmdData push, List<String> params) throws IndexOutOfBoundsException, NumberFormatException {
		push.pushType = Integer.valueOf(params.get(0));
		push.pushArgs = params.get(1);

		String execTimeStr = params.get(2);

		FileLog.logInfo(TAG, "execTimeStr = " + execTimeStr);
		// An empty or "0" time is stored as 0, which getPushCmdFromCache treats as having no
		// execution deadline.
		if (!TextUtils.isEmpty(execTimeStr) && execTimeStr.equals("0") == false) {
			push.execTime = GalroDorConverter.parseTime(execTimeStr);
		} else {
			FileLog.logInfo(TAG, "execTimeStr == 0");
			push.execTime = 0;
		}

		push.pushCond = Integer.valueOf(params.get(3));
		FileLog.logInfo(TAG, "push.cond = " + push.pushCond);

		push.pushPriority = Integer.valueOf(params.get(4));
		push.pushTips = params.get(5);
		if (params.size() > 6) {
			push.pushIconUrl = params.get(6);
		}
	}

	/**
	 * 缓存云指令结果
	 * 
	 * @param push
	 */
	private synchronized void cachePushCmd(PushCmdData push) {
		FileLog.logInfo(TAG, "cachePushCmd()");

		int pushType = push.pushType;
		String pushArgs = push.pushArgs;
		long execTime = push.execTime;
		int cond = push.pushCond;
		String pushTips = push.pushTips;
		String iconUrl = push.pushIconUrl;

		// Fields are joined with "@@" plus a trailing separator. For example, type 2, args "a",
		// time 0, cond 1, tips "t" and an empty icon give "2@@a@@0@@1@@t@@@@". split drops the
		// trailing empty parts, so parsePushCmd sees five entries and leaves the icon at its
		// default.
		String cacheStr = "" + pushType + "@@" + pushArgs + "@@" + execTime + "@@" + cond + "@@" + pushTips + "@@" + iconUrl + "@@";

		SharedPrefsSettings.getInstance().putString("PU_CM_PA", cacheStr);

		int switchType = push.baseResult.switchType;
		int status = push.baseResult.status;
		int priority = push.baseResult.priority;
		// The third field, priority, is read back by getPushCmdFromCache as a validity limit in
		// seconds.
		SharedPrefsSettings.getInstance().putString("PU_CM_TI_PA", switchType + "@@" + status + "@@" + priority);

		String tipTitle = push.baseResult.extraParams.tipTitle;
		String tipContent = push.baseResult.extraParams.tipContent;
		int tipType = push.baseResult.extraParams.tipType;
		int duration = push.baseResult.extraParams.tipDuration;
		int tipLevel = push.baseResult.extraParams.tipLevel;
		int tipFlag = push.baseResult.extraParams.tipFlag;
		SharedPrefsSettings.getInstance().putString("PU_CM_TS_PA", tipTitle + "@@" + tipContent + "@@" + tipType + "@@" + duration + "@@" + tipLevel + "@@" + tipFlag);
	}

	/**
	 * 从缓存中获取推送云指令，并进行有效性处理
	 * 
	 * @return
	 */
	private synchronized PushCmdData getPushCmdFromCache() {
		FileLog.logInfo(TAG, "getPushCmdFromCache()");

		// 从缓存中获取云指令
		String cmdCache = SharedPrefsSettings.getInstance().getString("PU_CM_PA", "");
		if (TextUtils.isEmpty(cmdCache)) {
			return null;
		}
		// 从缓存中获取推送的有效性参数
		String validPeriodCache = SharedPrefsSettings.getInstance().getString("PU_CM_TI_PA", "");
		if (TextUtils.isEmpty(validPeriodCache)) {
			return null;
		}

		String tipsCache = SharedPrefsSettings.getInstance().getString("PU_CM_TS_PA", "");
		if (TextUtils.isEmpty(tipsCache)) {
			return null;
		}

		FileLog.logInfo(TAG, "start to get cloud cmd from cache");

		PushCmdData push = new PushCmdData();
		// Order matters: parsePushCmdTime creates baseResult, and parsePushCmdTips then writes
		// extraParams into it. A malformed string throws NumberFormatException or
		// ArrayIndexOutOfBoundsException, both RuntimeExceptions, and the whole cache is wiped.
		try {
		// 解析配置
		parsePushCmd(push, cmdCache);

		// 解析有效性参数
		parsePushCmdTime(push, validPeriodCache);

		// 解析tips
		parsePushCmdTips(push, tipsCache);
		} catch (RuntimeException e) {
			FileLog.logError(TAG, "e = " + e.getMessage());
			clearCache();
			return null;
		}

		// 判断云指令是不是过期了
		long now = System.currentTimeMillis();
		// The cached priority is compared as seconds: with priority 1000, a now of 999500 ms gives
		// 999 and passes, while 1001000 ms gives 1001 and fails.
		if ((now / 1000) <= push.baseResult.priority) {
			FileLog.logInfo(TAG, "push galrodor is valid");

			// A nonzero execTime is a millisecond deadline; once now exceeds it, the command
			// counts as expired, is cleared and is reported with code 4.
			if (push.execTime != 0) {
				if (now > push.execTime) {
					// 无效清除缓存并上报
					GalroDorReport.reportCmdExecResult(345, 4);
					clearCache();
					return null;
				}
			}

			FileLog.logInfo(TAG, "push.execTime = " + push.execTime);

			// 有效，上报缓存命中
			GalroDorReport.reportCmdExecResult(345, 1);
			return push;
		}
		// 无效上报并清除缓存
		clearCache();
		GalroDorReport.reportCmdExecResult(345, 4);

		return null;
	}

	private void parsePushCmd(PushCmdData push, String cmd) {
		String[] params = cmd.split("@@");
		push.pushType = Integer.valueOf(params[0]);
		push.pushArgs = params[1];
		FileLog.logInfo(TAG, "push.pushArgs = " + push.pushArgs);
		push.execTime = Long.valueOf(params[2]);
		push.pushCond = Integer.valueOf(params[3]);
		push.pushTips = params[4];
		if (params.length > 5) {
			push.pushIconUrl = params[5];
		}
	}

	private void parsePushCmdTime(PushCmdData push, String time) {
		String[] params = time.split("@@");

		push.baseResult = new GalroDorConfigEntry();
		push.baseResult.switchType = Integer.valueOf(params[0]);
		push.baseResult.status = Integer.valueOf(params[1]);
		push.baseResult.priority = Integer.valueOf(params[2]);

		FileLog.logInfo(TAG, "push.baseResult.validEndTime = " + push.baseResult.priority);
	}

	/**
	 * Needs six entries; a seventh is only logged and not stored.
	 */
	private void parsePushCmdTips(PushCmdData push, String tips) {
		String[] params = tips.split("@@");
		push.baseResult.extraParams = new GalroDorExtraParams();
		push.baseResult.extraParams.tipTitle = params[0];
		push.baseResult.extraParams.tipContent = params[1];
		push.baseResult.extraParams.tipType = Integer.valueOf(params[2]);
		push.baseResult.extraParams.tipDuration = Integer.valueOf(params[3]);
		push.baseResult.extraParams.tipLevel = Integer.valueOf(params[4]);
		push.baseResult.extraParams.tipFlag = Integer.valueOf(params[5]);
		if (params.length > 6) {
			FileLog.logError(TAG, "iconUrl:" + params[6]);
		}
	}

	/**
	 * Empties the response key together with the three command keys, so the cached command and
	 * response are dropped as a set.
	 */
	private void clearCache() {
		FileLog.logInfo(TAG, "clearCache()");

		SharedPrefsSettings.getInstance().putString("PU_CM_PA", "");
		SharedPrefsSettings.getInstance().putString("PU_CM_TI_PA", "");
		SharedPrefsSettings.getInstance().putString("PU_CM_TS_PA", "");
		SharedPrefsSettings.getInstance().putString("P_C_S_R", "");
	}

	private synchronized void cachePushResp(GalroDorExtra resp) {
		FileLog.logInfo(TAG, "cachePushResp()");

		// A null extra leaves any previously cached response in place, so it can be paired with a
		// newer command.
		if (resp == null) {
			return;
		}
		FileLog.logInfo(TAG, "cachePushResp() != null");
		String cacheStr = "";
		int resultCode = resp.resultCode;
		int resultFlag = resp.resultFlag;
		String message = resp.message;

		cacheStr += resultCode + "@@" + resultFlag + "@@" + message;
		SharedPrefsSettings.getInstance().putString("P_C_S_R", cacheStr);
	}

	/**
	 * Returns null when nothing is cached or the string splits into fewer than three parts. An
	 * empty message is dropped by split as a trailing empty part, which makes params[2] throw and
	 * also yields null.
	 */
	private synchronized GalroDorExtra getPushRespFromCache() {
		String cacheStr = SharedPrefsSettings.getInstance().getString("P_C_S_R", "");
		if (TextUtils.isEmpty(cacheStr)) {
			return null;
		}
		try {
			GalroDorExtra resp = new GalroDorExtra();
			String[] params = cacheStr.split("@@");
			resp.resultCode = Integer.valueOf(params[0]);
			resp.resultFlag = Integer.valueOf(params[1]);
			resp.message = params[2];

			return resp;
		} catch (Exception e) {
			FileLog.logError(TAG, "e = " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

}
