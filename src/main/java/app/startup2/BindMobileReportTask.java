/*
 * Login step for a logged-in account whose type code is 10. It reads the bound account number from
 * BindInfoStore and reports it wrapped in a BindMobileObject. Any other account type, a logged-out
 * state, security being off, or a null or empty number sends nothing.
 */
package app.startup2;

import login.LoginStep;

import account.AccountApiProvider;
import account.AccountInfoApi;
import accountsecurity.BindInfoStore;
import com.tencent.belnonor.common.profilereport.object.BindMobileObject;
import com.tencent.wscl.wslib.platform.FileLog;

import operation.OperationReporter;

/**
 * @Title: BindMobileReportTask.java 
 */
public class BindMobileReportTask implements LoginStep {
	private static final String TAG = "g";

	@Override
	public void execute() {
		AccountInfoApi acc = AccountApiProvider.getAccount();
		if (acc.isLogined()) {
			int accountType = acc.getAccountType();
			if(accountType == 10) {
				FileLog.logInfo(TAG,
						"login_info AccountType.ACCOUNT_TYPE_QQ");
				reportBindMobile();
			}
		}
	}

	
	private void reportBindMobile() {
		BindInfoStore store = BindInfoStore.getInstance();
		if (store.isSecurityEnabled()) {
			// Both a null and an empty string are rejected, so the report is never sent with a
			// blank number.
			if (store.getAccountNumber() != null
					&& !store.getAccountNumber().equals("")) {
				BindMobileObject bindMobileObject = new BindMobileObject();
				bindMobileObject.mobileNumber = store.getAccountNumber();
				OperationReporter.report(2,
						bindMobileObject);
			}
		}
	}
	
}
