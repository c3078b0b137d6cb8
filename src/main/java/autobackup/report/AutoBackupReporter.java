/*
 * Reports the auto-backup switch state to the server only when it differs from what was last
 * reported successfully, and uses one preference value to remember it. The value is -1 before any
 * successful report, 0 after the switch was reported off, and otherwise the backup interval that
 * was last reported on. reportStatus compares that value with AutoBackupManager's current period
 * and interval, then sends status 0 (on) or 1 (off) through NetworkReporter. The value is
 * rewritten only from the success callback, so a failed or unanswered report is sent again on the
 * next call.
 */
package autobackup.report;

import account.AccountApiProvider;
import account.AccountInfo3;
import account.AccountInfoApi;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class AutoBackupReporter {
	private static final String TAG = "a";

	/**
	 * Preference key for the last reported state; -1, the default on read, means nothing has been
	 * reported yet.
	 */
	private static final String AUTO_BACKUP_LAST_REPORT_INTERVAL = "A_B_L_R_I";
	private static final int INTERVAL_UNSET = 0;

	public static void reportStatus() {
		FileLog.logInfo(TAG, "reportAutoBackupStatus");
		ReportRequester reporter = new NetworkReporter();

		// First report ever: it is sent only when backup is on and an account is available;
		// otherwise nothing is sent and the value stays -1.
		if (isSwitchUnset()) {
			if (AutoBackupManager.isInBackupPeriod() && isLoggedIn()) {
				reporter.requestStatusReport(0, new ReportRequester.ReportResultListener() {

					@Override
					public void onResult(boolean isSuccess) {
						FileLog.logInfo(
								TAG,
								"report switch on and interval "
										+ Integer.toString(AutoBackupManager
												.getBackupInterval()));
						if (isSuccess) {
							saveInterval(AutoBackupManager.getBackupInterval());
						}
					}
				});
			}
		} else {
			// Reports "on" again when the last report was "off" or the interval has changed; e.g.
			// saved 7 with a current interval of 3 sends status 0 and saves 3 on success.
			if (AutoBackupManager.isInBackupPeriod()
					&& (getSavedInterval() == INTERVAL_UNSET || getSavedInterval() != AutoBackupManager
							.getBackupInterval())) {
				FileLog.logInfo(TAG,
						"report switch on and interval "
								+ Integer.toString(AutoBackupManager.getBackupInterval()));
				reporter.requestStatusReport(0, new ReportRequester.ReportResultListener() {

					@Override
					public void onResult(boolean isSuccess) {
						if (isSuccess) {
							saveInterval(AutoBackupManager.getBackupInterval());
						}
					}
				});
			} else if (!AutoBackupManager.isInBackupPeriod()
					&& getSavedInterval() != INTERVAL_UNSET) {
				// Backup went off after an "on" report; on success the value becomes 0, so later
				// calls stay silent until backup is on again.
				FileLog.logInfo(TAG, "report switch off");
				reporter.requestStatusReport(1, new ReportRequester.ReportResultListener() {

					@Override
					public void onResult(boolean isSuccess) {
						if (isSuccess) {
							saveInterval(INTERVAL_UNSET);
						}
					}
				});
			}
		}
	}

	/**
	 * Sends a backup result code as the status, with no listener, so nothing is saved; any result
	 * other than 1 also carries the current interval.
	 */
	public static void reportResult(int result) {
		FileLog.logInfo(TAG, "reportAutoBackupResult " + Integer.toString(result));
		ReportRequester reporter = new NetworkReporter();
		reporter.requestStatusReport(result, null);
	}

	private static boolean isSwitchUnset() {
		return SharedPrefsSettings.getInstance().getInt(
				AUTO_BACKUP_LAST_REPORT_INTERVAL, -1) == -1;
	}

	private static int getSavedInterval() {
		return SharedPrefsSettings.getInstance().getInt(
				AUTO_BACKUP_LAST_REPORT_INTERVAL, -1);
	}

	private static void saveInterval(int newValue) {
		SharedPrefsSettings.getInstance().putInt(
				AUTO_BACKUP_LAST_REPORT_INTERVAL, newValue);
	}

	/**
	 * If the local account info is not logged in but the account provider is, the info is
	 * regenerated first and then checked again.
	 */
	private static boolean isLoggedIn() {
		AccountInfoApi infoApi = AccountInfo3.getInstance();
		if (!infoApi.isLogined() && AccountApiProvider.getAccount().isLogined()) {
			AutoBackupManager.generateAccountInfo();
		}
		return infoApi.isLogined();
	}

}
