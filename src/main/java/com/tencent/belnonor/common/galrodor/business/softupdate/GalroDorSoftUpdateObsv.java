/*
 * Receives a push command result and, for a successful soft update command, runs a second check
 * against the same task id before telling the listener. handleResult settles failures itself: a
 * nonzero errCode or a missing CmdTaskInfo goes straight to the listener with no info. Otherwise
 * it packs the response, the task id and, if present, the time control and tips into a
 * SoftUpdateInfo. The check callback later passes that object on with 2002 or 2003.
 */
package com.tencent.belnonor.common.galrodor.business.softupdate;

import DorveRio.GalroDorInfo;
import DorveRio.CmdTaskInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.FileLog;

import scd.check.ScdCheckCallback;
import scd.check.ScdCheckManager;
import scd.check.ScdCheckResult;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

/**
 * 配置复查双重验证
 *
 */
public class GalroDorSoftUpdateObsv implements PushResultListener {
	private static final String TAG = "GalroDorSoftUpdateObsv";
	/**
	 * 回调接口
	 */
	private Listener mListener;

	/**
	 * 构造函数
	 * 
	 * @param listener 回调接口
	 */
	public GalroDorSoftUpdateObsv(Listener listener) {
		mListener = listener;
	}

	@Override
	public Object parse(List<String> params) {
		return null;
	}

	@Override
	public void handleResult(int errCode, GalroDorInfo galroDorInfo, Object obj, long taskid, long subid,
			GalroDorExtra galroDorExtra) {
		FileLog.logInfo(TAG, "onObjectBusinessEvent() retCode:taskId = " + errCode + ":" + taskid);

		// Failures reach the listener with their own code and null info, and every code except
		// 1006 is also reported as 200 with 2.
		if (errCode != 0) {
			if (mListener != null) {
				mListener.onResult(errCode, null);
			}
			
			if(errCode != 1006) {
				// 统计上报
				GalroDorReport.reportCmdExecResult(200, 2);
			}
			return;
		}

		// obj must be a CmdTaskInfo or null; an object of any other type makes this cast throw.
		CmdTaskInfo response = (CmdTaskInfo) obj;
		if (response == null) {
			if (mListener != null) {
				mListener.onResult(1005, null);
			}
			// 统计上报
			GalroDorReport.reportCmdExecResult(200, 2);
			return;
		}

		final SoftUpdateInfo info = new SoftUpdateInfo();
		info.response = response;
		info.taskId = taskid;
		FileLog.logInfo(TAG, "galroDorSoftUpdate.taskId = " + info.taskId);
		if (galroDorInfo != null) {
			info.timeCtrl = galroDorInfo.timeCtrl;
			info.tipsInfo = galroDorInfo.tipsInfo;
			FileLog.logInfo(TAG, "galroDorSoftUpdate.tips = " + info.tipsInfo);
		}

		FileLog.logInfo(TAG, "hand soft upgrade：Begin to Secondary Confirmation");

		ScdCheckManager scdCheckManager = new ScdCheckManager();
		// info is final so the anonymous callback can capture it, and every listener call inside
		// the callback passes that same object.
		scdCheckManager.requestScdCheck(taskid, new ScdCheckCallback() {

			@Override
			public void onResult(ScdCheckResult doubleCheck) {

				// A missing check result is passed on as 2002, the same code a passed check gets.
				if (doubleCheck == null) {
					FileLog.logInfo(TAG, "doubleCheck == null");
					if (mListener != null) {
						mListener.onResult(2002, info);
					}
					return;
				}
				FileLog.logInfo(TAG, "doubleCheck.taskNo:taskId = " + doubleCheck.taskNo + ":" + taskid);

				// A result for another task is ignored and the listener hears nothing; with
				// retCode 0, res values other than 0 and 1 also produce no call.
				if (doubleCheck.taskNo == taskid) {
					if (doubleCheck.retCode == 0) {
						// 1: 复查结果安全
						if (doubleCheck.res == 1) {
							FileLog.logInfo(TAG, "EDCheckRes._E_DCHECK_RES_YES");
							if (mListener != null) {
								mListener.onResult(2002, info);
							}
						// 0: 复查结果不安全
						} else if (doubleCheck.res == 0) {
							FileLog.logError(TAG, "EDCheckRes._E_DCHECK_RES_NO");
							if (mListener != null) {
								mListener.onResult(2003, info);
							}
						}
					} else {
						// A nonzero retCode is passed on as 2002, as when there is no result at
						// all.
						if (mListener != null) {
							mListener.onResult(2002, info);
						}
					}
				}
			}
		});
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface Listener {
		/**
		 * pushResult 结果回调
		 * 
		 * @param errCode
		 *            错误码
		 * @param info
		 *            软件升级信息
		 */
		void onResult(int errCode, SoftUpdateInfo info);
	}
}
