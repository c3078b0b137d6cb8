/*
 * Login step that writes a log line and then sends background command 4112 through BgCmdAccessor,
 * passing a null Parcelable as its parameter.
 */
package app.startup2;

import android.os.Parcelable;

import login.LoginStep;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * @Title: CheckInvalidateContactTask.java 
 */
public class CheckInvalidateContactTask implements LoginStep {
	
	public static final String TAG = "a";
	@Override
	public void execute() {
		FileLog.logInfo(TAG, "login_info ??CheckInvalidateContactTask");
		BgCmdAccessor.sendCommandWithParam(4112,
				(Parcelable) null);
	}

}
