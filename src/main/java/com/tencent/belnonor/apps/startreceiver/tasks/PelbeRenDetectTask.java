/*
 * Starts PelbeRenLogic detection only when PrivacyDialogActivity.hasAllowed() returns true;
 * otherwise the run does nothing. The task returns true from canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenLogic;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 存储空间检测
 */
public class PelbeRenDetectTask extends BgTaskBase {

	public PelbeRenDetectTask(int type, Object param) {
		super(type, param);
	}

	private static final String TAG = "PelbeRenDetectTask";

	@Override
	public void run() {
		FileLog.logInfo(TAG, "PelbeRenDetectTask run");
		if(PrivacyDialogActivity.hasAllowed()){
			PelbeRenLogic logic = new PelbeRenLogic(null);
			logic.startDetect();
		}
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return true;
	}

}
