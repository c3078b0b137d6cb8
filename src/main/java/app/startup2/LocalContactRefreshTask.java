/*
 * Login step that logs and then asks the ContactCache singleton to load local change details,
 * passing false and 0L as arguments.
 */
package app.startup2;

import login.LoginStep;

import app.contacts2.ContactCache;
import com.tencent.wscl.wslib.platform.FileLog;

public class LocalContactRefreshTask implements LoginStep {

	public static final String TAG = "f";

	@Override
	public void execute() {
		FileLog.logInfo(TAG, "going to refresh localContactChange");
	    ContactCache.getInstance().loadLocalChangeDetail(false,0L);
	}

}
