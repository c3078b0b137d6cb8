/*
 * Each getter reads one string from the registry config and falls back to a fixed key when it is
 * null or empty. getAhtKey uses getAppTag, getAhtFlKey uses getChannel, getTrtKey uses getRegion
 * and getUstdKey uses getSource.
 */
package app.gold.util;

import android.text.TextUtils;

import app.core.ManagerRegistry;

public class RemoteConfigDefaults {
	public static String getAhtKey() {
		String appTag = ManagerRegistry.getInstance().getConfig().getAppTag();
		if (TextUtils.isEmpty(appTag)) {
			appTag = "gc_aht";
		}
		return appTag;
	}

	public static String getAhtFlKey() {
		String isAhtFl = ManagerRegistry.getInstance().getConfig().getChannel();
		if (TextUtils.isEmpty(isAhtFl)) {
			isAhtFl = "gc_ahtfl";
		}
		return  isAhtFl;
	}
	public static String getTrtKey() {
		String scoreStringKey = ManagerRegistry.getInstance().getConfig().getRegion();
		if (TextUtils.isEmpty(scoreStringKey)) {
			scoreStringKey = "gc_trt";
		}
		return  scoreStringKey;
	}
	public static String getUstdKey() {
		String animString = ManagerRegistry.getInstance().getConfig().getSource();
		if (TextUtils.isEmpty(animString)) {
			animString = "gc_ustd";
		}
		return animString;
	}



}
