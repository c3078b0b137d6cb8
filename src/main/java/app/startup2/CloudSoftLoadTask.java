/*
 * Login step that logs its start and asks the RecoverDataManager singleton to reload cloud data;
 * it keeps no state of its own.
 */
package app.startup2;

import login.LoginStep;

import app.obterel.loader.RecoverDataManager;
import com.tencent.wscl.wslib.platform.FileLog;

public class CloudSoftLoadTask implements LoginStep {

	public static final String TAG = "c";

	@Override
	public void execute() {
		FileLog.logInfo(TAG, "login_info \u51C6\u5907\u53BBLoadCloudSoft");
		RecoverDataManager.getInstance().reloadCloudData();
	}

}
