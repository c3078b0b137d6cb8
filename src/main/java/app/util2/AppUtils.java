/*
 * Static helpers for process liveness, package data, signing-certificate hashing and local-day
 * time math; the package helpers all go through getPackageInfo2, which turns any failure into
 * null. isAppProcessAlive tries three checks in turn (running app processes, `ps` output, running
 * services) and stops at the first that finds the name. getMillisSinceDayStart builds on
 * getDayStartMillis.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * 工具类。
 */
public class AppUtils {
	private static final String TAG = "Catfish";

	/**
	 * 验证应用程序是否存活。
	 * 
	 */
	public static boolean isAppProcessAlive(final Context context, final String processName) {
		// Stays false when context or processName is null, so both later checks are skipped and
		// false is returned.
		boolean alive = false;
		if (context != null && processName != null) {
			final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningAppProcessInfo> runningProcessesList = am.getRunningAppProcesses();
			if (runningProcessesList != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : runningProcessesList) {
					// Names are matched ignoring case here and in the service check, but the `ps`
					// check below matches exactly.
					if (processName.equalsIgnoreCase(appProcess.processName)) {
						alive = true;
						break;
					}
				}
			}
			if (!alive) {
				// Stays -1 unless a `ps` row matches, so a failed exec or parse leaves the process
				// counted as not alive.
				int pid = -1;
				//
				// 通过ps命令的输出查找进程号。
				//
				final String psCommand = "ps";
				InputStreamReader in = null;
				BufferedReader reader = null;
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(psCommand);
					in = new InputStreamReader(process.getInputStream());
					reader = new BufferedReader(in);
					String outputLine;
					// readLine returns null at end of output, which TextUtils.isEmpty treats as
					// empty, so the loop ends at end of output or at the first blank line.
					while (!TextUtils.isEmpty((outputLine = reader.readLine()))) {
						// Only rows that split into exactly nine whitespace-separated columns are
						// checked: the second column is taken as the pid and the ninth as the
						// name, e.g. "u0_a12 1234 100 ... com.example.app" gives pid 1234.
						final String[] processInfo = outputLine.split("[\\s]+");
						if (processInfo.length == 9) {
							if (processInfo[8].equals(processName)) {
								pid = Integer.parseInt(processInfo[1]);
								break;
							}
						}
					}
				} catch (Throwable e) {
					LogUtil.logInfo(TAG, "" + e.getMessage());
				} finally {
					try {
						in.close();
						reader.close();
					} catch (Throwable ee) {
						// 不需要输出日志。
					}
					if (process != null) {
						process.destroy();
						try {
							process.waitFor();
						} catch (Throwable ee) {
							// 不需要输出日志。
						}
					}
				}
				// Any pid above zero counts as alive.
				alive = pid > 0 ? true : false;
			}
			if (!alive) {
				try {
					final ActivityManager m = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
					// Integer.MAX_VALUE asks for as many running services as the system will list;
					// any exception leaves alive false.
					final Iterator<ActivityManager.RunningServiceInfo> it = m.getRunningServices(Integer.MAX_VALUE).iterator();
					while (it.hasNext()) {
						final ActivityManager.RunningServiceInfo service = it.next();
						if (service != null) {
							if (processName.equalsIgnoreCase(service.process)) {
								alive = true;
								break;
							}
						}
					}
				} catch (Throwable e) {
					// 不需要输出日志。
				}
			}
		}
		if (alive) {
			LogUtil.logDebug(TAG, processName + " isAppProcessAlive ? " + alive);
		} else {
			LogUtil.logDebug(TAG, processName + " isAppProcessAlive ? " + alive);
		}
		return alive;
	}

	/**
	 * 获取应用程序包信息。
	 * 
	 */
	public static PackageInfo getPackageInfo2(final Context context, final String packageName, final int flags) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(packageName, flags);
		} catch (Throwable e) {
			LogUtil.logWarn(TAG, "[getPackageInfo]" + e.getMessage());
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * 获取应用程序签名的MD5。
	 * 
	 */
	public static String getSignatureMd5(final Context context, final String packageName) {
		String md5 = "";
		if (!TextUtils.isEmpty(packageName)) {
			try {
				// Uses the first certificate only; when there are none, the digest is taken over
				// no input.
				final PackageInfo packageInfo = getPackageInfo2(context, packageName, PackageManager.GET_SIGNATURES);
				if (packageInfo != null) {
					final Signature[] signers = packageInfo.signatures;
					final MessageDigest msgDigest = MessageDigest.getInstance("MD5");
					if (signers != null && signers.length > 0) {
						msgDigest.update(signers[0].toByteArray());
					}
					// Each byte becomes two upper-case hex digits, high nibble first, so the
					// 16-byte MD5 gives 32 characters; e.g. 0x3C gives "3C" and -1 (0xFF) gives
					// "FF" because the mask drops the sign bits.
					final byte[] digest = msgDigest.digest();
					final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
					final StringBuilder buf = new StringBuilder(digest.length * 2);
					for (int i = 0; i < digest.length; i++) {
						buf.append(hexDigits[(digest[i] & 0xf0) >>> 4]);
						buf.append(hexDigits[digest[i] & 0x0f]);
					}
					md5 = buf.toString();
				}
			} catch (Throwable e) {
				// On any failure md5 keeps the empty string it started with, the same result as an
				// empty name or a missing package.
				LogUtil.logError(TAG, "getSignatureMd5 of " + packageName + ", err: " + e.getMessage());
			}
		}
		LogUtil.logInfo(TAG, "getSignatureMd5 of " + packageName + ", ret: " + md5);
		return md5;
	}

	/**
	 * 获取应用程序的版本号。
	 * @param context		执行环境。
	 * @param packageName	包名。
	 * @return 
	 * 		应用程序的版本号。
	 */
	public static String getVersionName(final Context context, final String packageName) {
		// "0" is returned when the package can't be found or has no version name; otherwise the
		// name is returned with whitespace trimmed.
		String version = "0";
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageInfo2(context, packageName, PackageManager.GET_SERVICES);
		} catch (Throwable e) {
			// Do nothing.
		}
		if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
			version = packageInfo.versionName.trim();
		}
		return version;
	}

	/**
	 * 获取指定时间当天的零点时刻。
	 * @param timeMillis
	 * 		以1970年1月1日00:00 UTC作为起点的毫秒数。
	 */
	public static long getDayStartMillis(final long timeMillis) {
		// Uses the default time zone, so the result is local midnight: clearing every time-of-day
		// field and reading the time back turns 14:30:15.250 into 00:00:00.000 on the same date.
		final GregorianCalendar greatCalendar = new GregorianCalendar();
		greatCalendar.setTimeInMillis(timeMillis);
		greatCalendar.clear(Calendar.HOUR_OF_DAY);
		greatCalendar.clear(Calendar.HOUR);
		greatCalendar.clear(Calendar.AM_PM);
		greatCalendar.clear(Calendar.MINUTE);
		greatCalendar.clear(Calendar.SECOND);
		greatCalendar.clear(Calendar.MILLISECOND);
		return greatCalendar.getTimeInMillis();
	}

	/**
	 * 获取当天已经过去的毫秒数。
	 * 
	 * 即当前时间距离当天零点的毫秒数。
	 */
	public static long getMillisSinceDayStart() {
		long now = System.currentTimeMillis();
		long dayStart = getDayStartMillis(now);
		// For a local time of 14:30:15.250 this is 14*3600000 + 30*60000 + 15*1000 + 250 =
		// 52,215,250.
		return now - dayStart;
	}
}
