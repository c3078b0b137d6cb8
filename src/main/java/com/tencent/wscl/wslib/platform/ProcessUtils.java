/*
 * Tells which process this code runs in, and whether a package owns the foreground, using
 * ActivityManager's lists. isMainProcess and isSubProcess share the same setup. They fetch the
 * manager and the running processes, returning false on any exception, null or empty list, then
 * compare each entry's name and pid with this process's pid. isPackageInBackground instead checks
 * the top activity of the most recent task through the static app context.
 */
package com.tencent.wscl.wslib.platform;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import app.AppContext;

import java.util.List;

public final class ProcessUtils {
	
	public static boolean isMainProcess(Context context) {
		ActivityManager am = null;
		try {
			// A null context throws here and is caught, so the method returns false instead of
			// failing.
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}

		if (am == null) {
			FileLog.logError("ProcessUtil", "ActivityManager null");
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = null;
		try {
			processes = am.getRunningAppProcesses();
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
		// An empty process list is treated like a failure and answers false.
		if (processes == null || processes.size() <= 0) {
			FileLog.logError("ProcessUtil", "runningAppProcesses null");
			return false;
		}
		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		int currentPid = android.os.Process.myPid();
		FileLog.logInfo("ProcessUtil", "currentPid = " + currentPid);
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info == null) {
				FileLog.logError("ProcessUtil", "info null");
				continue;
			}
			// The main process runs under the bare package name. Matching the pid as well ensures
			// the entry is this process, not just that the main process exists.
			if (packageName.equals(info.processName) && currentPid == info.pid) {
				FileLog.logInfo("ProcessUtil", "packageName:processName = " + packageName + ":" + info.processName);
				return true;
			}
		}
		return false;
	}

	public static boolean isSubProcess(Context context) {
		ActivityManager am = null;
		try {
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}

		if (am == null) {
			FileLog.logError("ProcessUtil", "ActivityManager null");
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = null;
		try {
			processes = am.getRunningAppProcesses();
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
		if (processes == null || processes.size() <= 0) {
			FileLog.logError("ProcessUtil", "runningAppProcesses null");
			return false;
		}
		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		int currentPid = android.os.Process.myPid();
		FileLog.logInfo("ProcessUtil", "currentPid = " + currentPid);
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info == null) {
				FileLog.logError("ProcessUtil", "info null");
				continue;
			}

			// Only these two fixed process names count as sub-processes, and only when the entry's
			// pid is this process's; the package name is used just for the log line.
			if ("com.tencent.belnonor:webview".equals(info.processName)) {
				if (currentPid == info.pid) {
					FileLog.logInfo("ProcessUtil", "packageName:processName = " + packageName + ":" + info.processName);
					return true;
				}
			}
			
			if ("com.tencent.belnonor:news".equals(info.processName)) {
				if (currentPid == info.pid) {
					FileLog.logInfo("ProcessUtil", "packageName:processName = " + packageName + ":" + info.processName);
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPackageInBackground(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		try {
			ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am == null) {
				// A missing manager, like any exception caught below, is treated as being in the
				// background.
				return true;
			}
			// Asks for only the most recent task. The answer is false only when its top activity
			// belongs to packageName, and true in every other case, including an empty list.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0) {
				ComponentName topActivity = runningTasks.get(0).topActivity;
				if (topActivity != null && topActivity.getPackageName().equals(packageName)) {
					return false;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return true;
		}
		return true;
	}

}
