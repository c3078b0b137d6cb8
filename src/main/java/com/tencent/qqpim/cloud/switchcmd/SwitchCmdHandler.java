/*
 * Parses a server on/off switch from the first argument and, on result code 0, fills its base
 * result from the payload and applies it. Applying it sets the contacts feature flag, saves the
 * switch state, reinitializes PreferenceStore and rotates logs for the current account. Every
 * handleCmd call, successful or not, decrements a counter that is shared with the caller. The
 * listener's onFinished runs when the counter reaches exactly zero.
 */
package com.tencent.qqpim.cloud.switchcmd;

import com.tencent.qqpim.galrodor.manager.GalroDorTask;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.model.FeatureFlags;
import com.tencent.qqpim.sdk.util.log.LogFileManager;
import com.tencent.wscl.wslib.platform.Logger;

import app.proto.Payload;

import jce.CmdResp;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SwitchCmdHandler implements CmdHandler {

	private static final String TAG = SwitchCmdHandler.class.getSimpleName();

	/**
	 * Counts outstanding commands across handlers. For example, a start value of 2 reaches 0 on
	 * the second handleCmd call, and only that call fires onFinished.
	 */
	private AtomicInteger leftCommonGalroDorCount;

	private GalroDorTask.Callback listener;

	public SwitchCmdHandler(GalroDorTask.Callback listener, AtomicInteger leftCommonGalroDorCount) {
		this.listener = listener;
		this.leftCommonGalroDorCount = leftCommonGalroDorCount;
	}

	@Override
	public Object parseCmd(List<String> cmdArgsList) {
		try {
			SwitchCmd serverSwitch = new SwitchCmd();
			fillSwitchFromList(serverSwitch, cmdArgsList);

			return serverSwitch;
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
		if (resultCode != 0 || cmd == null) {
			onCmdDone();
		} else {
			SwitchCmd serverSwitch = (SwitchCmd) cmd;

			// 对拉取下来的开关执行操作
			serverSwitch.baseResult = new PushBaseResult();
			CloudUtil.fillBaseResult(serverSwitch.baseResult, payload);

			applySwitch(serverSwitch);
			onCmdDone();
		}
	}

	private void fillSwitchFromList(SwitchCmd serverSwitch, List<String> argList)
			throws IndexOutOfBoundsException, NumberFormatException {

		int openStatus = Integer.valueOf(argList.get(0));

		// Any nonzero value opens the switch, so both "2" and "-1" give true.
		if (openStatus == 0) {
			serverSwitch.isOpen = false;
		} else {
			serverSwitch.isOpen = true;
		}
	}

	// 对此次请求的开关集合执行操作
	private void applySwitch(SwitchCmd serverSwitch) {
		Logger.i(TAG, "serverSwitch.isOpen = " + serverSwitch.isOpen);

		FeatureFlags.setContactsEnabled(true);

		// 保存新的开关状态
		SwitchStore.saveSwitchState(true, serverSwitch.isOpen);

		Logger.i(TAG, "hasGalroDor reInitEnvir");
		// 重新初始化一下环境
		PreferenceStore.getInstance().reInit();
		LogFileManager logFileManager = new LogFileManager();
		logFileManager.rotateLogs(AccountInfoFactory.getAccountInfo().getAccount());

		GalroDorReportUtil.reportFromCache(1436, 1);
	}

	private void onCmdDone() {
		int leftCount = leftCommonGalroDorCount.decrementAndGet();

		Logger.i(TAG, "leftCommonGalroDorCount = " + leftCount);

		if (leftCount == 0 && listener != null) {
			listener.onFinished();
		}
	}
}
