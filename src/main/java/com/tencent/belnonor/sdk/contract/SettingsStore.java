/*
 * Declares a typed key-value settings store. Int, boolean, long and string values are each set by
 * key and read back with a caller-supplied default, and clear() resets the store. Further calls
 * report readiness, login, the account, a count, and active and enabled state. Three deprecated
 * setters each take a legacy boolean.
 */
package com.tencent.belnonor.sdk.contract;

/**
 * Key-value store for settings and states.
 */
public interface SettingsStore {
	
	public abstract void setInt(String key, int value);

	public abstract int getInt(String key, int defaultValue);

	public abstract void setBoolean(String key, boolean value);

	public abstract boolean getBoolean(String key, boolean defaultValue);

	public abstract void setLong(String key, long value);

	public abstract long getLong(String key, long defaultValue);

	public abstract void setString(String key, String value);

	public abstract String getString(String key, String defaultValue);

	public abstract void clear();

	public abstract boolean isReady();

	@Deprecated
	public abstract void setLegacyState(boolean legacyState);

	public abstract boolean isLoggedIn();

	public abstract String getAccount();

	public abstract int getCount();

	@Deprecated
	public abstract void setLegacyFlag(boolean isLegacy);

	public abstract boolean isActive();

	@Deprecated
	public abstract void setLegacyMode(boolean isLegacy);

	public abstract boolean isEnabled();

}
