/*
 * Gathers device details on a background executor, sends them to a server, then stores the
 * returned verdict. checkRoot builds an ExtraData from a fixed product id, the build fingerprint
 * (or, failing that, a system property read by running getprop in a shell), the trimmed
 * /proc/version text and the caller's device id, and sends it with request id 8001.
 * RootCheckListener receives the reply and, on success, writes the verdict to a boolean preference
 * and reports one of two counters.
 */
package app.rootcheck;

import BELNONOR.CheckRootResponse;
import BELNONOR.ExtraData;

import android.os.Build;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.rootexec.shell.core.Shell;
import com.rootexec.shell.core.ShellFactory;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import executor.BackgroundExecutor;

public class RootChecker {
	private static final String TAG = "a";

	/**
	 * export PATH=/sbin:/vendor/bin:/system/sbin:/system/bin:/system/xbin:$PATH
	 */
	private static final String EXPORT = "export PATH=" + "/sbin:"
			+ "/vendor/bin:"
			+ "/system/sbin:"
			+ "/system/bin:"
			+ "/system/xbin:"
			+ "$PATH";

	/**
	 * Returns at once; the gathering, which may run a shell, and the request both happen on the
	 * executor.
	 */
	public void checkRoot(final String deviceId) {
		executor.BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ExtraData extraData = new ExtraData();
				extraData.productId = "244506";
				extraData.fingerprint = getFingerprint();
				extraData.linuxVersion = getLinuxVersion();
				extraData.deviceId = deviceId;

				SharkNetworkManager.getInstance().sendRequestWithCallback(8001, 0x00, extraData,
						new CheckRootResponse(), new RootCheckListener());
			}
		});
	}

	private final class RootCheckListener implements ResponseCallback {

		@Override
		public void onFinish(int seqNo, int rqId, int errCode, int subCode, PrileLia resp) {
			FileLog.logInfo(TAG, "SharkListener.onFinish() seqNo = " + seqNo + " cmdId = "
					+ rqId + " retCode = " + errCode + " dataRetCode = " + subCode);

			// Only errCode 0 with a CheckRootResponse whose resultCode is 0 changes the
			// preference; every other path only logs, leaving any earlier stored value.
			if (errCode == 0) {
				/**
				 * 正常
				 */
				FileLog.logInfo(TAG, "ESharkCode.ERR_NONE");
				int resultCode = 0;
				int checkResult = 0;
				if (resp != null && resp instanceof CheckRootResponse) {
					CheckRootResponse response = (CheckRootResponse) resp;
					resultCode = response.resultCode;
					checkResult = response.checkResult;
					if (resultCode == 0) {
						// A checkResult of 1 stores true; any other value stores false.
						if (checkResult == 1) {
							// Root
							SharedPrefsSettings.getInstance().putBoolean("I_P_C_R", true);
							SoftUseUploadController.reportCount(31788, false);
						} else {
							// 不是Root
							SharedPrefsSettings.getInstance().putBoolean("I_P_C_R", false);
							SoftUseUploadController.reportCount(31789, false);
						}

					}

					FileLog.logInfo(TAG, "scCheckRoot resultCode = " + resultCode
							+ ", checkResult = " + checkResult);
				} else {
					FileLog.logError(TAG, "resp == null");
				}

			} else {
				FileLog.logError(TAG, "sharknet ret errcode = " + errCode);
			}
		}
	}

	private static String getFingerprint() {
		String fingerprint = Build.FINGERPRINT;
		FileLog.logDebug(TAG, "fingerprint = " + fingerprint);
		// The fallback runs when the fingerprint is empty or equals unknown in any letter case; if
		// the shell read fails it yields an empty string.
		if (TextUtils.isEmpty(fingerprint) || "unknown".equalsIgnoreCase(fingerprint)) {
			fingerprint = getSystemProperty("ro.build.description");
			FileLog.logDebug(TAG, "description = " + fingerprint);
		}
		return fingerprint;
	}

	/**
	 * Returns an empty string when readFileText gives null, and otherwise the whole file text
	 * trimmed.
	 */
	private static String getLinuxVersion() {
		String version = "";
		String text = FileUtils.readFileText("/proc/version");
		if (text != null) {
			version = text.trim();
			FileLog.logDebug(TAG, "linuxVersion = " + text);
		}
		return version;
	}

	/**
	 * Public helper that prefixes the PATH export so getprop is found in the listed system
	 * directories; returns the trimmed output or an empty string.
	 */
	public static String getSystemProperty(String propName) {
        String line;
        try {
            // The PATH export and getprop run in one shell (the shell library stops it after its
            // own timeout). Any exception yields "".
            Shell shell = ShellFactory.getShell();
            line = shell.run(EXPORT + "\ngetprop " + propName).getOutput();
        } catch (Exception e) {
            e.printStackTrace();
            line = null;
        }
        // A null output from getOutput is treated the same as an exception.
        if (line != null) {
            return line.trim();
        } else {
            return "";
        }
	}
}
