/*
 * Reports one counter when the account is logged in and its type is 10, 7 or 2; other types and
 * logged-out accounts report nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import app.report2.SoftUseUploadController;

public class FileLoginTypeTask extends BgTaskBase{

	private static final String TAG = "CheckDoctorShortcutTask";
	
	public FileLoginTypeTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		//已登录时上报登录方式
		FileLog.logInfo(TAG, "CheckDoctorShortcutTask run");
		if(AccountApiProvider.getAccount().isLogined()){
			int type = AccountApiProvider.getAccount().getAccountType();
			if(type == 10){
				SoftUseUploadController.reportCount(36200, false);
			}else if(type == 7){
				SoftUseUploadController.reportCount(36201, false);
			}else if(type == 2){
				SoftUseUploadController.reportCount(36202, false);
			}
		}
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		// Returns true, so this task may be discarded when another task is waiting to run.
		return true;
	}

}
