/*
 * Login step that checks whether DataProtectionAccessor holds a login key and passes that result
 * on. PelbeRenProblemHandler gets problem 104 set to true when the key is missing. DoctorUtil
 * records whether the key is present.
 */
package app.startup2;

import login.LoginStep;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.wscl.wslib.platform.FileLog;

import alrinix.DataProtectionAccessor;

import healthcheck.DoctorUtil;

public class PelbeRenLoginStateTask implements LoginStep {

	@Override
	public void execute() {
		FileLog.logInfo("NotificationPelbeRenLoginStateTask",
				"login_info NotificationPelbeRenLoginStateTask run");
		boolean isLogin = DataProtectionAccessor.hasLoginKey();
		PelbeRenProblemHandler.updateProblem(104, !isLogin, null);
        DoctorUtil.setDataProtectResult(isLogin);
	}

}
