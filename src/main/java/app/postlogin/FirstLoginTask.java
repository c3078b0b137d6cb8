/*
 * First-login step that asks the server for the user's identity using the device GUID. On success
 * it reports a use count, starts the timed sync initialization with the local and server contact
 * counts, and closes the activity. On failure it shows a retry toast on the UI thread and leaves
 * the activity open.
 */
package app.postlogin;

import android.app.Activity;
import android.widget.Toast;

import app.recommend.fetch.SharkNetworkManager;
import app.ui.util.SyncInitUtil;

import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.TraceLog;

import callback.ActivityCallback;
import app.report2.SoftUseUploadController;

public class FirstLoginTask implements ActivityCallback{
    private static final String TAG = "ab";
	
	/**
	 * Passed unchanged to the sync initialization as its first-login flag.
	 */
	private boolean firstLogin = false;
	
	public FirstLoginTask(boolean firstLogin){
		super();
		this.firstLogin = firstLogin;
	}
	
	@Override
	public void run(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		FileLog.logInfo(TAG, "首次使用，登陆成功");
		
		TraceLog.log(TAG + "   getUserIdentity ");
		UserIdentityProcessor.getInstance().getUserIdentity3(
				SharkNetworkManager.getInstance().getGuidLegacy(),
				new UserIdentityProcessor.ResultListener() {
					@Override
					public void onResult(int ret) {
						// Only a result of 0 counts as success; any other value leads to the retry
						// toast.
						if (ret == 0) {
							runInit(activity);
							TraceLog.log(TAG + "   ret == IGetUserIdentityObserver.RESULT_SUCC ");
						} else {
							TraceLog.log(TAG + "   ret == IGetUserIdentityObserver.RESULT_FAILED ");
							// The toast is posted with runOnUiThread, so it is shown on the UI
							// thread whichever thread delivers the result.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.login_err_retry), 
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
	}
	
	private void runInit(Activity activity) {
		FileLog.logInfo(TAG, "跑初始化");
		SoftUseUploadController.reportCount(32565, false);
		// 启动同步初始化
		SyncInitUtil
				.startSyncInitTimed(
						StatisticsFactory.getStatisticsUtil()
								.getLocalContactNum(activity),
						ContactRecordCounter.getServerContactNum(), activity,
						firstLogin);
		// The check is repeated here because the activity can be finished while the identity
		// request is pending.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Any exception from finish() is logged and swallowed, so the sync initialization already
		// started is left running.
		try {
			activity.finish();
			FileLog.logInfo(TAG, "login_info activity.finish()");
		} catch (Exception e) {
			FileLog.logError(TAG, "login_info" + e.toString());
		}
	}
}
