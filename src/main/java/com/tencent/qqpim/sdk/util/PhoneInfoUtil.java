/*
 * Gathers phone facts: the SIM state from TelephonyManager, and whether the ROM is MIUI, found by
 * reading system properties through getprop. It also gives the line-1 phone number normalized by
 * ContactUtil, and applies a font scale to Resources according to the UI mode type.
 */
package com.tencent.qqpim.sdk.util;

import com.tencent.belnonor.sdk.util.ContactUtil;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class PhoneInfoUtil {

	private static String TMS_PREFIX = "tms_";
	private static String ITELEPHONY_CLASS = "[com.android.internal.telephony.ITelephony]";
	private static String ITELEPHONY_REGISTRY_CLASS = "[com.android.internal.telephony.ITelephonyRegistry]";

	private static Boolean miuiCache = null;

	public static boolean hasSimCard(Context con) {
		int status = getSimState(con);
		// Any state other than SIM_STATE_ABSENT counts as present. This includes 0
		// (SIM_STATE_UNKNOWN), which getSimState returns for a null context or a missing service.
		if (status != TelephonyManager.SIM_STATE_ABSENT) {
			return true;
		} else {
			//没有SIM卡
			return false;
		}
	}

	public static int getSimState(Context context) {
		int simState = 0;
		if (context == null) {
			return simState;
		}
		TelephonyManager telephony = (TelephonyManager) context //
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return simState;
		}
		simState = telephony.getSimState();
		Logger.v("PhoneInfoUtil", "getSimState=" + simState);
		return simState;
	}

	public static boolean isMiuiRom() {
		String MIUI_PROP_KEY = "ro.miui.ui.version.code";
		String MIUI_PROP_KEY_COMPAT = "ro.miui.ui.version.name";

		String[] KEYS = new String[] { MIUI_PROP_KEY, MIUI_PROP_KEY_COMPAT };
		String line;
		Process p = null;
		boolean isMiuiRom = true;
		BufferedReader reader = null;
		try {
			// Each key gets its own getprop process, and the previous reader and process are
			// closed first. The first non-empty output line ends the loop with true.
			for (String k : KEYS) {

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (p != null) {
					p.destroy();
				}
				p = Runtime.getRuntime().exec("getprop " + k);
				reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
				line = reader.readLine();
				Logger.d("PhoneInfoUtil", "isMiUIRom() line = " + line);
				if (TextUtils.isEmpty(line)) {
					isMiuiRom = false;
				} else {
					isMiuiRom = true;
					break;
				}
			}
			// When neither key has a value the result is false. An IOException also ends in false,
			// through the final return.
			return isMiuiRom;
		} catch (IOException ex) {
			isMiuiRom = false;
			ex.printStackTrace();
		} finally {
			if (p != null) {
				try {
					// exitValue throws while the process is still running, and only then is
					// destroy called.
					p.exitValue();
				} catch (Exception e) {
					p.destroy();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void applyFontScale(Resources res) {
		Configuration conf = res.getConfiguration();
		// Masked values 11 to 15 each pick a preset scale, and any other type resets fontScale to
		// 1.0. The change takes effect only through updateConfiguration below.
		switch (conf.uiMode & Configuration.UI_MODE_TYPE_MASK) {
		case 11:
			conf.fontScale = 1.4f;
			break;
		case 12:
			conf.fontScale = 0.86f;
			break;
		case 13:
			conf.fontScale = 1.15f;
			break;
		case 14:
			conf.fontScale = 1.32f;
			break;
		case 15:
			conf.fontScale = 1.4f;
			break;
		default:
			conf.fontScale = 1.0f;
		}
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	public static String getPhoneNumber() {
		String phone = "";
		// A missing telephony service throws NullPointerException here, because the cast result is
		// used directly.
		phone = ((TelephonyManager) ContextHolder.context //
				.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		return ContactUtil.normalizePhoneNumber(phone);
	}
}
