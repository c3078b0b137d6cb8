/*
 * Turns a server argument list into a PushCmd, checks its time window, passes it to a
 * PushResultListener and keeps the latest command and response in PreferenceStore as @@-joined
 * strings under four keys. handleCmd expects cmd to be the PushCmd that parseCmd returned, or
 * null. On result code 1006 it rebuilds the command and response from those keys instead. The
 * cache reader clears every key when an entry fails to parse or has expired. Once a command is in
 * hand, a logged-out account gets only result 1008.
 */
package com.tencent.qqpim.cloud.push.cmd;

import android.text.TextUtils;

import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.AdConfig;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

import app.proto.Payload;

import jce.CmdResp;

import java.util.List;

public class PushCmdHandler implements CmdHandler {

	private static final String TAG = PushCmdHandler.class.getSimpleName();

	/**
	 * May be null; every listener call below is guarded, so a null listener only turns off
	 * notifications while reporting and caching still run.
	 */
	private PushResultListener callback;

	public interface PushResultListener {

		/**
		 * 通信结束时的回调方法
		 * 
		 * @param communicationResult 通信结果
		 * @param push 推送数据集
		 * @param pushResp 推送指令的响应信息
		 */
		public void onResult(final int communicationResult, final PushCmd push, final CmdResp pushResp);

	}

	public PushCmdHandler(PushResultListener callback) {
		this.callback = callback;
	}

	/**
	 * Returns null when the list has fewer than six entries or a numeric entry does not parse; any
	 * other exception reaches the caller.
	 */
	@Override
	public Object parseCmd(List<String> cmdArgsList) {
		try {

			PushCmd push = new PushCmd();
			fillCmdFromList(push, cmdArgsList);
			return push;
		} catch (IndexOutOfBoundsException e1) {
			Logger.e(TAG, "e1 = " + e1.getMessage());
			e1.printStackTrace();
		} catch (NumberFormatException e2) {
			Logger.e(TAG, "e2 = " + e2.getMessage());
			e2.printStackTrace();
		}

		return null;
	}

	@Override
	public void handleCmd(int resultCode, Payload payload, Object cmd, long startTime, long endTime,
			CmdResp rawResult) {
		PushCmd push = null;
		CmdResp pushResp = null;

		// Code 0 continues with the server command in cmd. Code 1006 swaps in the cached command
		// and response and returns without a callback when nothing usable is cached.
		switch (resultCode) {
		case 0:
			break;
		case 1006:
			Logger.e(TAG, "no config new push cmd !!");
			pushResp = getPushRespFromCache();
			push = getPushCmdFromCache();
			if (push == null) {
				Logger.e(TAG, "push == null");
				return;
			}
			break;
		// Any other code goes straight to the listener with no command and skips the login check.
		default:
			if (callback != null) {
				callback.onResult(resultCode, null, null);
			}
			return;
		}

		// 如果用户是非登录状态，则回调1008
		if (!AccountInfoImpl.getInstance().isLogined()) {
			Logger.e(TAG, "Push cmd not login !");
			if (callback != null) {
				callback.onResult(1008, null, null);
			}
		} else {
			// push is non-null here only when the 1006 branch found a cached command.
			if (push != null) {
				Logger.i(TAG, "push != null, use cache push cmd !");
				if (callback != null) {
					callback.onResult(0, push, pushResp);
				}
				GalroDorReportUtil.reportFromCache(345, 1);
			} else {
				if (cmd == null) {
					if (callback != null) {
						// 指令数据为空时，不需要执行
						callback.onResult(1005, null, null);
					}
					GalroDorReportUtil.reportFromCache(345, 2);
					return;
				}

				Logger.i(TAG, "get new push config cmd from server !!!");
				push = (PushCmd) cmd;
				push.baseResult = new PushBaseResult();
				CloudUtil.fillBaseResult(push.baseResult, payload);

				// The listener gets the new command and raw response before the validity check, so
				// it is told even when the window has already passed.
				if (callback != null) {
					callback.onResult(resultCode, push, rawResult);
				}

				// 检查指令是否有效
				long curTime = System.currentTimeMillis();
				// validEndTime is compared in seconds and execTime in milliseconds, for example
				// curTime 5,000,900 gives 5,000, which passes for validEndTime 5,000, and execTime
				// 4,000,000 has already passed, so this reports 4.
				if (curTime / 1000 <= push.baseResult.validEndTime) {
					Logger.i(TAG, "push galrodor is valide");
					if (push.execTime == 0 || curTime <= push.execTime) {
						GalroDorReportUtil.reportFromCache(345, 1);
					}
					else
					{
						GalroDorReportUtil.reportFromCache(345, 4);
					}
				}
				else
				{
					GalroDorReportUtil.reportFromCache(345, 4);
				}

				// 保存最新的通信指令和通信结果响应参数
				cachePushCmd(push);
				// A null rawResult writes nothing, so the response stored earlier stays and is
				// returned by a later 1006.
				cachePushResp(rawResult);
			}
		}
	}

	/**
	 * Positions are 0 cmdId, 1 pushArgs, 2 execTime, 3 priority, 4 legacyFlag, 5 extraData.
	 * Entries after index 5 are ignored.
	 */
	private void fillCmdFromList(PushCmd push, List<String> args) throws IndexOutOfBoundsException,
			NumberFormatException {

		push.cmdId = Integer.valueOf(args.get(0));
		push.pushArgs = args.get(1);
		String execTimeStr = args.get(2);

		Logger.i(TAG, "execTimeStr = " + execTimeStr);

		// An empty or "0" time keeps 0, which the validity checks treat as no execution deadline.
		if (TextUtils.isEmpty(execTimeStr) || execTimeStr.equals("0")) {
			Logger.i(TAG, "execTimeStr == 0");
			push.execTime = 0;
		} else {
			push.execTime = CloudUtil.parseExecTime(execTimeStr);
		}

		push.priority = Integer.valueOf(args.get(3));

		push.legacyFlag = Integer.valueOf(args.get(4));

		// 添加对附加消息的处理
		push.extraData = args.get(5);
	}

	// ==========================以下方法为PushCmd缓存操作相关============================

	private synchronized void cachePushCmd(PushCmd push) {

		Logger.i(TAG, "cachePushCmd()");

		// PushCmd中的数据
		StringBuilder sb1 = new StringBuilder();
		// Stores five fields in the order cmdId, pushArgs, execTime, priority, extraData, which
		// fillCmdFromCache reads back by position. legacyFlag is not stored, so a cached command
		// comes back with 0.
		sb1.append(push.cmdId).append("@@").append(push.pushArgs) // 0
				.append("@@").append(push.execTime) // 2
				.append("@@").append(push.priority) // 3
				.append("@@").append(push.extraData); // 4

		// 保存PushCmd中的数据到preferenceStore
		PreferenceStore.getInstance().putString("PU_CM_PA", sb1.toString());

		// PushBaseResult中的数据
		StringBuilder sb2 = new StringBuilder();
		// validEndTime is the last of three fields, and fillBaseResultFromCache reads it from
		// index 2.
		sb2.append(push.baseResult.resultCode).append("@@").append(push.baseResult.resultFlag)
				.append("@@").append(push.baseResult.validEndTime);

		// 保存PushBaseResult中的数据到preferenceStore
		PreferenceStore.getInstance().putString("PU_CM_TI_PA", sb2.toString());

		// AdConfig中的数据
		StringBuilder sb3 = new StringBuilder();
		// Requires baseResult.settings to be set. The six fields match the count that
		// fillSettingsFromCache checks.
		sb3.append(push.baseResult.settings.title).append("@@").append(push.baseResult.settings.msg)
				.append("@@").append(push.baseResult.settings.minVersion).append("@@")
				.append(push.baseResult.settings.maxVersion).append("@@")
				.append(push.baseResult.settings.channelConfig).append("@@")
				.append(push.baseResult.settings.ticketNo);

		// 保存AdConfig中的数据到preferenceStore
		PreferenceStore.getInstance().putString("PU_CM_TS_PA", sb3.toString());

	}

	/**
	 * Returns a command only when all three keys are non-empty, parse, and are still inside their
	 * time window. Expired or unparsable entries clear the cache and give null.
	 */
	private synchronized PushCmd getPushCmdFromCache() {
		Logger.i(TAG, "getPushCmdFromCache()");

		String pushCmdStr = PreferenceStore.getInstance().getString("PU_CM_PA", "");
		if (!TextUtils.isEmpty(pushCmdStr)) {

			String pushBaseResultStr = PreferenceStore.getInstance().getString("PU_CM_TI_PA", "");
			if (!TextUtils.isEmpty(pushBaseResultStr)) {

				String pushBaseResultSettingStr = PreferenceStore.getInstance().getString("PU_CM_TS_PA", "");
				if (!TextUtils.isEmpty(pushBaseResultSettingStr)) {

					Logger.i(TAG, "start to get cloud cmd from cache");
					PushCmd push = new PushCmd();
					// The three fills run in this order because the settings step writes into the
					// baseResult that the second step creates.
					try {
						// step1 填充PushCmd数据
						fillCmdFromCache(push, pushCmdStr);
						// step2 填充PushBaseResult数据
						fillBaseResultFromCache(push, pushBaseResultStr);
						// step3 填充PushBaseResult->AdConfig数据
						fillSettingsFromCache(push, pushBaseResultSettingStr);
					} catch (RuntimeException e) {
						Logger.e(TAG, "e = " + e.getMessage());
						clearCache();
						return null;
					}

					// 检查指令是否有效
					long curTime = System.currentTimeMillis();
					// Same rule as in handleCmd. A passed execTime or validEndTime reports 4 and
					// drops the cache, so the next 1006 returns silently.
					if (curTime / 1000 <= push.baseResult.validEndTime) {
						Logger.i(TAG, "push galrodor is valide");
						if (push.execTime != 0 && curTime > push.execTime) {
							GalroDorReportUtil.reportFromCache(345, 4);
							clearCache();
							return null;
						} else {
							Logger.i(TAG, "push.execTime = " + push.execTime);
							GalroDorReportUtil.reportFromCache(345, 1);
							return push;
						}
					}
					else
					{
						clearCache();
						GalroDorReportUtil.reportFromCache(345, 4);
					}
				}
			}
		}
		return null;
	}

	private void fillCmdFromCache(PushCmd push, String pushCmdStr) {
		// 保留末尾的空字段（如空的extraData）
		String[] pushCmdStrAry = pushCmdStr.split("@@", -1);
		// The limit of -1 keeps trailing empty fields, for example "7@@a@@0@@1@@" gives five
		// fields with an empty extraData. A pushArgs that contains @@ changes the count, so the
		// entry is rejected and the cache is cleared.
		if (pushCmdStrAry.length != 5) {
			throw new IllegalArgumentException("unexpected push cmd field count");
		}
		push.cmdId = Integer.valueOf(pushCmdStrAry[0]);
		push.pushArgs = pushCmdStrAry[1];
		Logger.i(TAG, "push.pushArgs = " + push.pushArgs);

		push.execTime = Long.valueOf(pushCmdStrAry[2]);
		push.priority = Integer.valueOf(pushCmdStrAry[3]);
		push.extraData = pushCmdStrAry[4];
	}

	private void fillBaseResultFromCache(PushCmd push, String pushBaseResultStr) {
		// Fewer than three fields throws an index exception, which getPushCmdFromCache catches
		// like any other parse failure.
		String[] bResultStrAry = pushBaseResultStr.split("@@");
		push.baseResult = new PushBaseResult();
		push.baseResult.resultCode = Integer.valueOf(bResultStrAry[0]);
		push.baseResult.resultFlag = Integer.valueOf(bResultStrAry[1]);
		push.baseResult.validEndTime = Integer.valueOf(bResultStrAry[2]);

		Logger.i(TAG, "push.baseResult.validEndTime = " + push.baseResult.validEndTime);
	}

	private void fillSettingsFromCache(PushCmd push, String pushBaseResultSettingStr) {
		String[] bResultSettingStrAry = pushBaseResultSettingStr.split("@@");
		// A settings field that contains @@ changes the count and the entry is rejected.
		if (bResultSettingStrAry.length != 6) {
			throw new IllegalArgumentException("unexpected settings field count");
		}
		push.baseResult.settings = new AdConfig();
		push.baseResult.settings.title = bResultSettingStrAry[0];
		push.baseResult.settings.msg = bResultSettingStrAry[1];
		push.baseResult.settings.minVersion = Integer.valueOf(bResultSettingStrAry[2]);
		push.baseResult.settings.maxVersion = Integer.valueOf(bResultSettingStrAry[3]);
		push.baseResult.settings.channelConfig = Integer.valueOf(bResultSettingStrAry[4]);
		push.baseResult.settings.ticketNo = Integer.valueOf(bResultSettingStrAry[5]);
	}

	/**
	 * Also clears the cached response, so a dropped command never leaves behind a response that
	 * has no matching command.
	 */
	private void clearCache() {
		Logger.i(TAG, "clearCache()");
		PreferenceStore.getInstance().putString("PU_CM_PA", "");
		PreferenceStore.getInstance().putString("PU_CM_TI_PA", "");
		PreferenceStore.getInstance().putString("PU_CM_TS_PA", "");
		PreferenceStore.getInstance().putString("P_C_S_R", "");
	}

	private synchronized void cachePushResp(CmdResp pushResp) {
		Logger.i(TAG, "cachePushResp()");
		if (pushResp != null) {
			Logger.i(TAG, "cachePushResp() != null");
			StringBuilder sb = new StringBuilder();
			sb.append(pushResp.id).append("@@").append(pushResp.result).append("@@")
					.append(pushResp.data);
			PreferenceStore.getInstance().putString("P_C_S_R",
					sb.toString());
		}
	}

	private synchronized CmdResp getPushRespFromCache() {
		String pushRespStr = PreferenceStore.getInstance().getString(
				"P_C_S_R", "");
		if (!TextUtils.isEmpty(pushRespStr)) {
			try {
				CmdResp pushResp = new CmdResp();
				// Any failure, including fewer than three fields or a non-numeric id, is caught
				// and gives null.
				String[] pushRespStrAry = pushRespStr.split("@@");
				pushResp.id = Integer.valueOf(pushRespStrAry[0]);
				pushResp.result = Integer.valueOf(pushRespStrAry[1]);
				pushResp.data = pushRespStrAry[2];

				return pushResp;
			} catch (Exception e) {
				Logger.e(TAG, "e = " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
