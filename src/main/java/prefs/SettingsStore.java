/*
 * Describes a typed key-value settings store: each getter returns the caller's default when
 * nothing usable is stored, the puts and remove write single keys, and putStringList and
 * getStringList keep an ordered list of strings under one key.
 */
package prefs;

import java.util.ArrayList;

public interface SettingsStore
{
	public void putStringList(String key, ArrayList<? extends Object> valueList);
	
	public ArrayList<String> getStringList(String key);
	
	public String getString(String key, String defaultString);
	
	public int getInt(String key, int defaultInt);
	
	public float getFloat(String key, float defaultFloat);
	
	public long getLong(String key, long defaultLong);
	
	public boolean getBoolean(String key, boolean defaultBoolean);
	
	public void putString(String key, String sValue);
	
	public void putInt(String key, int nValue);
	
	public void putFloat(String key, float fValue);
	
	public void putLong(String key, long lValue);
	
	public void putBoolean(String key, boolean bValue);
	
	public void remove(String key);
}
