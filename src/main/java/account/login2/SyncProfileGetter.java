/*
 * Singleton that asks the server for the time of the account's last contact backup.
 * getContactLastSyncTime reads the current account name and login key, builds a
 * LastSyncTimeRequest with the device id and guid, and sends it through SharkNetworkManager as
 * command 7027. ResultCallback turns the reply into one listener call: the backup time on success,
 * -2 for result code 1 and -1 for every other failure.
 */
package account.login2;

import protocol.LastSyncTimeRequest;
import protocol.LastSyncTimeResponse;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncProfileGetProcessor;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

public class SyncProfileGetter implements ISyncProfileGetProcessor {

	private static final String TAG = "i";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile ISyncProfileGetProcessor instance = null;

	public static ISyncProfileGetProcessor getInstance() {
		if (instance == null) {
			// The lock is UserIdentityProcessor's class object, so creation also serializes with
			// any other code that locks on that object.
			synchronized (UserIdentityProcessor.class) {
				if (instance == null) {
					instance = new SyncProfileGetter();
				}
			}
		}
		return instance;
	}

	private SyncProfileGetter() {

	}

	@Override
	public void getContactLastSyncTime(IGetContactLastSyncTimeListener listener) {
		AccountInfoApi mAccountInfoApi = AccountApiProvider.getAccount();
		sendRequest(mAccountInfoApi.getAccount(), mAccountInfoApi.getLoginKey(), 1, 3, listener);
	}

	private void sendRequest(String ac, String loginKey, int backupstatus, int busiType, IGetContactLastSyncTimeListener listener) {
		final LastSyncTimeRequest request = buildRequest(ac, loginKey, backupstatus, busiType);
		// A new LastSyncTimeResponse is passed as the response object for each request.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7027, 0, request, new LastSyncTimeResponse(), new ResultCallback(listener));
	}

	/**
	 * 请求的构建
	 */
	private static LastSyncTimeRequest buildRequest(String ac, String loginKey, int backupstatus, int busiType) {
		LastSyncTimeRequest req = new LastSyncTimeRequest();
		req.account = ac;
		req.deviceId = PlatformInfo.getDeviceId();
		req.loginKey = loginKey;
		req.guid = SharkNetworkManager.getInstance().getGuidLegacy();
		return req;
	}

	/**
	 * Each path of onFinish calls the wrapped listener once, unless the listener is null.
	 */
	class ResultCallback implements ResponseCallback {
		IGetContactLastSyncTimeListener listener;

		public ResultCallback(IGetContactLastSyncTimeListener syncListener) {
			listener = syncListener;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * app.recommend.fetch.ResponseCallback#onFinish(int, int, int, int,
		 * com.qq.taf.jce.PrileLia)
		 */
		@Override
		public void onFinish(int reqSeq, int uin, int errCode, int timeUsed, PrileLia result) {
			// A nonzero errCode, a null result or a result of another type all report -1.
			if (0 == errCode && null != result && result instanceof LastSyncTimeResponse) {
				final LastSyncTimeResponse resp = (LastSyncTimeResponse) result;
				switch (resp.resultCode) {
				// Code 108 falls through into the success case, so the listener still receives
				// resp.lastBackupTime.
				case 108:
					FileLog.logInfo(TAG, "_RESULT_BACKUP_TIME_NULL");
				case 0:
					FileLog.logInfo(TAG, "_RESULT_SUCC");
					FileLog.logInfo(TAG, "resp.lastBackupTime=" + resp.lastBackupTime);
					if (listener != null) {
						listener.result(resp.lastBackupTime);
					}
					break;
				case 200:
					FileLog.logInfo(TAG, "interface fail");
					if (listener != null) {
						listener.result(-1L);
					}
					break;
				// Result code 1 maps to -2 so callers can tell it apart from the generic -1
				// failure.
				case 1:
					FileLog.logDebug(TAG, "_RESULT_SID_EXPIRED");
					if (listener != null) {
						listener.result(-2L);
					}
					break;

				default:
					FileLog.logInfo(TAG, "default:interface fail");
					if (listener != null) {
						listener.result(-1L);
					}
				}
			} else {
				if (listener != null) {
					listener.result(-1L);
				}
			}
		}

	}
}
