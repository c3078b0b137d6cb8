/*
 * Wraps one SharedPreferences file named "SettingInfo" in a lazily built singleton; getters read
 * from it, and each setter writes through one shared editor and commits at once.
 */
package com.tencent.securedownload.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpim.sdk.context.ContextHolder;

public class PreferenceStore {
	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile PreferenceStore instance;

	private SharedPreferences.Editor editor = null;

	private SharedPreferences preferences = null;

	private PreferenceStore() {
		initPreferences();
	}

	public static PreferenceStore getInstance() {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore();
				}
			}
		}
		return instance;
	}

	private void initPreferences() {
		Context c = ContextHolder.context;
		// Needs ContextHolder.context to be set before the first getInstance call.
		preferences = c.getSharedPreferences("SettingInfo",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
		}
	}

	/**
	 * Opens the preferences again, with a new editor.
	 */
	public void reload() {
		initPreferences();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit saves on the calling thread before returning, so the new value can be read
		// through getString right away.
		editor.putString(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

}
