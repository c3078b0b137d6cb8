package com.tencent.belnonor.sdk.adaptive.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.badge.AndroidBadgeUpdater;
import badge.HtcBadgeUpdater;
import badge.HuaweiBadgeUpdater;
import app.badge.LauncherBadgeUpdater;
import app.badge.LenovoBadgeUpdater;
import app.badge.MessageBroadcastBadgeUpdater;
import app.badge.NoOpBadgeUpdater;
import badge.OppoBadgeUpdater;
import badge.SamsungBadgeUpdater;
import badge.ZukBadgeUpdater;

public class ShortcutHelper {

	/**
	 * True only when getprop reports a MIUI version code that parses as an integer above 3.
	 * Missing output, unparsable text or any process error gives false.
	 */
	public static boolean isMiui() {
		int sdkVersion = -1;
		String version = "";
		java.lang.Process process = null;
		BufferedReader bufferedReader = null;

		try {
			process = new ProcessBuilder().command(new String[]{"getprop", "ro.miui.ui.version.code"}).start();
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			version = bufferedReader.readLine();
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!TextUtils.isEmpty(version)) {
			int code = 0;
			try {
				code = Integer.parseInt(version);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (code > 3) {
				sdkVersion = 1;
			}
		}

		if (sdkVersion == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs API 15 or newer and an installed launcher whose versionName parses to at least 6.7
	 * from its first three characters, e.g. "6.7.2" gives 6.7. A missing package or a shorter name
	 * yields false.
	 */
	private static boolean isLenovoLauncherSupported(Context context, String launcherPkg) {
		if (Build.VERSION.SDK_INT < 15)
			return false;
		Float versionName = 0f;
		try {
			versionName = Float.valueOf(Float.parseFloat(context.getPackageManager().getPackageInfo(launcherPkg, 0).versionName.substring(0, 3)));
			return versionName >= 6.7f;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Branch order matters. ZUK and the Lenovo launcher check, which applies to any manufacturer,
	 * come first. Xiaomi with MIUI gets a no-op adapter before the general Xiaomi branch.
	 * Manufacturer matching ignores case.
	 */
	public void createShortcut(Context context, int count, String userDefName, String phoneNumber) {
		ShortcutAdapter adapter;
		if (Build.MANUFACTURER.equalsIgnoreCase("ZUK")) {
			adapter = new ZukBadgeUpdater();
		} else if(isLenovoLauncherSupported(context,"com.lenovo.launcher")){
			adapter = new LenovoBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && isMiui()) {
			adapter = new NoOpBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			adapter = new MessageBroadcastBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			adapter = new SamsungBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			adapter = new HuaweiBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
			adapter = new OppoBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
			adapter = new LauncherBadgeUpdater();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
			adapter = new HtcBadgeUpdater();
		} else {
			adapter = new AndroidBadgeUpdater();
		}
		// Adapter failures are only logged, never passed to the caller.
		try {
			adapter.createShortcut(context, count, userDefName, phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
