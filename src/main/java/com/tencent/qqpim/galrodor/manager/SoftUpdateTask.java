/*
 * Asks the cloud for pending common commands and turns the reply into one update state passed to
 * an UpdateCallback: 1000 via notifyCanUpdate, 1001 via notifyForceUpdate, 1002 via notifyNoUpdate
 * or 1003 via notifyNetError. run2 hands GalroDorListener to GalroDorManager. When onResult fires,
 * the listener converts a returned command into a PromotionData and picks the state from that
 * data's index. The flag set through setManual is passed back unchanged with every result.
 */
package com.tencent.qqpim.galrodor.manager;

import com.tencent.qqpim.cloud.cmd.business.result.CmdResultData;
import com.tencent.qqpim.cloud.cmd.business.result.CmdResultHandler;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.wscl.wslib.platform.Logger;

import app.jce.ExtraInfo;
import app.jce.IntTriple;

/**
 * 
 * 软件升级任务
 *
 */
public class SoftUpdateTask extends BackgroundTask {

	private static final String TAG = SoftUpdateTask.class.getSimpleName();
	/**
	 * Echoed as the first callback argument; it stays false if setManual is never called.
	 */
	private boolean manual;
	/**
	 * When left null, results are logged and then dropped.
	 */
	private UpdateCallback callback;
	private CmdResultHandler.ResultCallback listener2 = new GalroDorListener();

	/**
	 * 设置回调时原样传回的检查标志
	 * @param manual
	 */
	public void setManual(boolean manual) {
		this.manual = manual;
	}

	/**
	 * 软件更新结果回调
	 *
	 */
	public interface UpdateCallback {

		/**
		 * 软件更新结果回调方法
		 * @param autocheck 是自动检查更新吗
		 * @param problem 软件更新行为结果
		 * @param updateInfo 必要的升级信息
		 */
		public void onUpdateResult(boolean autocheck, int problem, PromotionData updateInfo);
	}

	/**
	 * 设置软件升级回调方法
	 * @param callback 软件升级回调方法
	 */
	public void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	/**
	 * 将当前升级结果重置
	 */
	public static void resetUpdateState() {
		// Static, so it sets the reset flag held by NetworkUtil without needing a task instance.
		NetworkUtil.setSoftUpdateReset(true);
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void run2() {
		// Only starts the request. The result arrives later through listener2, and the callback
		// fires from there rather than from this method.
		Logger.i(TAG, "getSoftUpdateGalroDor()");
		GalroDorManager.getInstance().requestCommonCmds(listener2);
	}

	private void notifyNoUpdate(boolean isManual) {
		Logger.i(TAG, "noUpdate():" + isManual);
		if (null != callback) {
			callback.onUpdateResult(isManual, 1002, null);
		}
	}

	private void notifyForceUpdate(boolean isManual, PromotionData cloudData) {
		Logger.i(TAG, "forceUpdate():" + isManual);
		if (null != callback) {
			callback.onUpdateResult(isManual, 1001, cloudData);
		}
	}

	private void notifyCanUpdate(boolean isManual, PromotionData cloudData) {
		Logger.i(TAG, "canUpdate():" + isManual);
		if (null != callback) {
			callback.onUpdateResult(isManual, 1000, cloudData);
		}
	}

	private void notifyNetError(boolean isManual) {
		Logger.i(TAG, "netErr():" + isManual);
		if (null != callback) {
			callback.onUpdateResult(isManual, 1003, null);
		}
	}

	private PromotionData convertToUpdateInfo(CmdResultData cmdResultData) {
		// Copies the payload field by field into new IntTriple and ExtraInfo objects, so payload,
		// payload.target, payload.options and extraInfo must all be non-null. index takes
		// extraInfo.askType and drives the switch in GalroDorListener.
		PromotionData r = new PromotionData();
		r.title = cmdResultData.payload.title;
		r.position = cmdResultData.payload.position;
		r.target = new IntTriple();
		r.target.first = cmdResultData.payload.target.first;
		r.target.second = cmdResultData.payload.target.second;
		r.target.third = cmdResultData.payload.target.third;
		r.level = cmdResultData.payload.level;
		r.rank = cmdResultData.payload.rank;
		r.summary = cmdResultData.payload.summary;
		r.description = cmdResultData.payload.description;
		r.hidden = cmdResultData.payload.hidden;
		r.options = new ExtraInfo();
		r.options.type = cmdResultData.payload.options.type;
		r.options.size = cmdResultData.payload.options.size;
		r.options.name = cmdResultData.payload.options.name;
		r.options.checksum = cmdResultData.payload.options.checksum;
		r.options.url = cmdResultData.payload.options.url;
		r.entry = cmdResultData.extraInfo;
		r.attrs = cmdResultData.sourceInfo;
		r.index = cmdResultData.extraInfo.askType;
		return r;
	}

	private final class GalroDorListener implements CmdResultHandler.ResultCallback {

		@Override
		public void onResult(int retCode, CmdResultData cmdResultData) {
			// 新命字发过来了
			if (retCode == 0) {
				if (null == cmdResultData) {
					notifyNoUpdate(manual);
				} else {
					PromotionData cloudData = convertToUpdateInfo(cmdResultData);
					switch (cloudData.index) {
						case 1: {
							Logger.i(TAG, "GalroDorSoftUpdateListener EAskType._EAT_Only_OK");
							// 上报
							GalroDorReportUtil.reportFromCache(200, 1);
							notifyForceUpdate(manual, cloudData);
						}
							break;
						case 2: {
							Logger.i(TAG, "GalroDorSoftUpdateListener EAskType._EAT_OK_Cancel");
							// 上报
							GalroDorReportUtil.reportFromCache(200, 1);
							notifyCanUpdate(manual, cloudData);
						}
							break;
						default: {
							notifyNoUpdate(manual);
						}
							break;
					}
				}
			}
			// 没有新命令
			else if (retCode == 1006) {
				Logger.i(TAG, "retCode == GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				notifyNoUpdate(manual);
			}
			// 请求云端失败
			else {
				Logger.i(TAG, "retCode != GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				notifyNetError(manual);
			}
		}

	}

}
