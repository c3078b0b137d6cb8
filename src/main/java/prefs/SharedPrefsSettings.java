/*
 * Implements SettingsStore as a lazily built singleton over the SharedPreferences file
 * "SettingInfo". One Editor, made in the constructor, serves every write, and each write is
 * applied at once through commit. setAppContext must be called before the first getInstance, since
 * the constructor reads appContext. reset drops the instance, so the next getInstance rebuilds it
 * from the current context.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class SharedPrefsSettings implements SettingsStore
{
	/**
	 * volatile, so the double-checked null test in getInstance sees a fully built instance.
	 */
	private static volatile SettingsStore instance = null;
	
	private SharedPreferences prefs = null;
	
	private SharedPreferences.Editor editor = null;
	
	private static Context appContext = null;
	
	
	
	private SharedPrefsSettings()
	{
		prefs = appContext.getSharedPreferences("SettingInfo", 0);
		
		if(prefs != null)
		{
			editor = prefs.edit();
		}
	}
	
	public static void setAppContext(Context c) {
		appContext = c;
	}
	
	public static SettingsStore getInstance()
	{
		if (instance == null)
		{
			synchronized (SharedPrefsSettings.class)
			{
				if (instance == null)
				{
					instance = new SharedPrefsSettings();
				}
			}
		}
		
		return instance;
	}
	
	public static void reset()
	{
		instance = null;
	}
	
	@Override
	public void putStringList(String key, ArrayList<? extends Object> list)
	{
		// Layout: the count goes under key and the items under key_0, key_1 and so on; saving
		// ["a","b"] as "tags" writes tags=2, tags_0="a" and tags_1="b". Shrinking the list leaves
		// higher-index entries in place, but getStringList stops at the stored count.
		editor.putInt(key, list.size());
		
		for(int i=0;i<list.size();i++)
		{
			editor.remove(key+"_"+i);
			editor.putString(key+"_"+i, list.get(i).toString());
		}
		
		commit();
	}
	
	@Override
	public ArrayList<String> getStringList(String key)
	{
		// No stored count gives an empty list, and a missing item entry becomes a null element.
		int count = prefs.getInt(key, 0);
		
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i=0;i<count;i++)
		{
			list.add( prefs.getString(key+"_"+i, null) );
		}
		
		return list;
	}
	
	@Override
	public String getString(String key, String defaultString)
	{
		try
		{
			return prefs.getString(key, defaultString);
		} catch (ClassCastException e)
		{
			// The code's hidden keys all read as "", so one stored value may stand for keys of
			// several types: a value of another type counts as absent.
			return defaultString;
		}
	}
	
	@Override
	public int getInt(String key, int defaultInt)
	{
		try
		{
			return prefs.getInt(key, defaultInt);
		} catch (ClassCastException e)
		{
			return defaultInt;
		}
	}
	
	@Override
	public float getFloat(String key, float defaultFloat)
	{
		try
		{
			return prefs.getFloat(key, defaultFloat);
		} catch (ClassCastException e)
		{
			return defaultFloat;
		}
	}
	
	@Override
	public long getLong(String key, long defaultLong)
	{
		try
		{
			return prefs.getLong(key, defaultLong);
		} catch (ClassCastException e)
		{
			return defaultLong;
		}
	}
	
	@Override
	public boolean getBoolean(String key, boolean defaultBoolean)
	{
		try
		{
			return prefs.getBoolean(key, defaultBoolean);
		} catch (ClassCastException e)
		{
			return defaultBoolean;
		}
	}
	
	@Override
	public void putString(String key, String sValue)
	{
		editor.putString(key, sValue);
		
		commit();
	}
	
	@Override
	public void putInt(String key, int nValue)
	{
		editor.putInt(key, nValue);
		
		commit();
	}
	
	@Override
	public void putFloat(String key, float fValue)
	{
		editor.putFloat(key, fValue);
		
		commit();
	}
	
	@Override
	public void putLong(String key, long lValue)
	{
		editor.putLong(key, lValue);
		
		commit();
	}
	
	@Override
	public void putBoolean(String key, boolean bValue)
	{
		editor.putBoolean(key, bValue);
		
		commit();
	}
	
	@Override
	public void remove(String key)
	{
		try
		{
			editor.remove(key);
			
			commit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void commit()
	{
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after a put sees the new value.
		editor.apply();
	}
	
}
