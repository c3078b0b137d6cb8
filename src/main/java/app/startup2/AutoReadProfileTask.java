/*
 * Runs as a login step that sends profile reports through OperationReporter. Two reports with null
 * payloads go out right away. One more report carries the GUID after SharkNetworkManager delivers
 * it asynchronously.
 */
package app.startup2;

import android.text.TextUtils;

import login.LoginStep;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.wscl.wslib.platform.FileLog;

import operation.OperationReporter;

/**
 * @Title: AutoReadProfileTask.java 
 */
public class AutoReadProfileTask implements LoginStep {

	public static final String TAG = "e";
	
	@Override
	public void execute() {
		FileLog.logInfo(TAG, "login_info \u51C6\u5907reportAutoReadPhoneProfile");
		reportAutoReadPhoneProfile();
	}
	
	private void reportAutoReadPhoneProfile() {
		String countryID = "";
		if (!TextUtils.isEmpty(countryID)) {
			OperationReporter.report(4,
					countryID);
		}
		OperationReporter.report(5,
				null);
		OperationReporter.report(6,
				null);
		// The GUID report is sent from the callback, so it follows the synchronous reports and
		// goes out only when the lookup calls back.
		SharkNetworkManager.getInstance().getGuidAsync(
				new GuidCallback() {
					@Override
					public void onGuid(String g) {
						OperationReporter.report(3, g);
					}
				});
	}

}
