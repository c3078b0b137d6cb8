/*
 * Checks, requests and restores the default SMS app through the Telephony.Sms API, keeping the
 * previous default under the preference key "D_S_F_A_4_4". saveDefaultSmsApp should run before
 * requesting the switch so a restore has a package to send. The requesting and restoring flags are
 * set when a change dialog is launched and cleared by finishRequest, finishRestore, or immediately
 * when no activity handles the intent. Where the current default comes back empty, a fixed package
 * name is used in its place.
 */
package app.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SmsPermissionHelper {
	private Context context;
	private boolean requesting = false;
	private boolean restoring = false;

	public SmsPermissionHelper(Context context) {
		this.context = context;
	}

	public boolean isRequesting() {
		return requesting;
	}

	/**
	 * True whenever the lookup does not throw, whatever package it returns; platforms lacking the
	 * method raise NoSuchMethodError and yield false.
	 */
	boolean isSmsApiAvailable() {
		try {
			String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
			FileLog.logInfo("SMSPermissionForKitKat", "defaultSmsApp = " + defaultSmsApp);
			return true;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public void finishRequest() {
		requesting = false;
	}

	public boolean isRestoring() {
		return restoring;
	}

	public void finishRestore() {
		restoring = false;
	}

	/**
	 * Any lookup failure counts as already being the default, so callers will not prompt for a
	 * switch.
	 */
	public boolean isDefaultSmsApp() {
		String defaultSmsApp;
		try {
			defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		if (TextUtils.isEmpty(defaultSmsApp)) {
			defaultSmsApp = "com.tencent.belnonor";
		}
		return defaultSmsApp.equalsIgnoreCase(context.getPackageName());
	}

	/**
	 * The current value is never empty after substitution, so when nothing has been saved the
	 * stored "" never matches and this reports a change.
	 */
	public boolean hasDefaultSmsChanged() {
		String defaultSmsApp = "";
		try {
			defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			return false;
		}

		if (TextUtils.isEmpty(defaultSmsApp)) {
			defaultSmsApp = "com.tencent.belnonor";
		}

		return !defaultSmsApp.equalsIgnoreCase(SharedPrefsSettings.getInstance().getString("D_S_F_A_4_4", ""));
	}

	public void saveDefaultSmsApp() {
		String defaultSmsApp = "";
		try {
			defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(defaultSmsApp)) {
			defaultSmsApp = "com.tencent.belnonor";
		}
		// Skips saving while this app is default, so the stored value stays the previously saved
		// default rather than this app.
		if (!defaultSmsApp.equalsIgnoreCase(context.getPackageName())) {
			SharedPrefsSettings.getInstance().putString("D_S_F_A_4_4", defaultSmsApp);
		}
	}

	public void requestDefaultSmsApp() {
		// Set before launching so callers see a pending request; cleared on failure to launch.
		requesting = true;
		FileLog.logDebug("SMSPermissionForKitKat", "request()");
		try {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			requesting = false;
		}
	}

	// the result is delivered to the activity with request code 21
	public void requestDefaultSmsAppForResult(Activity activity) {
		requesting = true;
		try {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
			activity.startActivityForResult(intent, 21);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			requesting = false;
		}
	}

	/**
	 * Clears any pending request and sends the saved package; with nothing saved the extra is an
	 * empty string.
	 */
	public void restoreDefaultSmsApp() {
		requesting = false;
		restoring = true;
		try {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, SharedPrefsSettings.getInstance().getString("D_S_F_A_4_4", ""));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			restoring = false;
		}
	}

	// the result is delivered to the activity with request code 22
	public void restoreDefaultSmsAppForResult(Activity activity) {
		requesting = false;
		restoring = true;
		try {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, SharedPrefsSettings.getInstance().getString("D_S_F_A_4_4", ""));
			activity.startActivityForResult(intent, 22);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			restoring = false;
		}
	}
}
