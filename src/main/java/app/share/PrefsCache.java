/*
 * Process-wide wrapper around one SharedPreferences file named "file", opened through
 * AppContext.context on the first getInstance() call. Reads go straight to the preferences. Each
 * put goes through one shared editor and then apply(), so the value is visible in memory at once
 * and written to disk in the background. A string list is stored as a count key plus one key per
 * element.
 */
package app.share;

import android.content.SharedPreferences;

import app.AppContext;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrefsCache
{

    private PrefsCache()
    {
        prefs = null;
        editor = null;
        // Mode 0 is the private mode, so only this app's uid can read the file.
        prefs = AppContext.context.getSharedPreferences("file", 0);
        if(prefs != null)
            editor = prefs.edit();
    }

    /**
     * Double-checked locking: the volatile instance lets the unlocked check see a fully built
     * object, and the lock stops two threads from both constructing one.
     */
    public static PrefsCache getInstance()
    {
        if(instance == null)
            synchronized(PrefsCache.class)
            {
                if(instance == null)
                    instance = new PrefsCache();
            }
        return instance;
    }

    /**
     * Stores the size under s and element i under s_i using toString(). For example, key "k" with
     * [a, b] writes k=2, k_0="a" and k_1="b". A later, shorter list leaves the higher keys in
     * place, but getStringList reads only up to the stored count.
     */
    public void putStringList(String s, LinkedList<? extends Object> linkedlist)
    {
        editor.putInt(s, linkedlist.size());
        for(int i = 0; i < linkedlist.size(); i++)
        {
            editor.remove((new StringBuilder()).append(s).append("_").append(i).toString());
            editor.putString((new StringBuilder()).append(s).append("_").append(i).toString(), linkedlist.get(i).toString());
        }

        commitEdits();
    }

    public ArrayList<String> getStringList(String s)
    {
        int i = prefs.getInt(s, 0);
        ArrayList arraylist = new ArrayList();
        // A missing element key yields a null entry, so the returned list always has exactly the
        // stored count of elements.
        for(int j = 0; j < i; j++)
            arraylist.add(prefs.getString((new StringBuilder()).append(s).append("_").append(j).toString(), null));

        return arraylist;
    }

    public String getString(String s, String s1)
    {
        return prefs.getString(s, s1);
    }

    public int getInt(String s, int i)
    {
        return prefs.getInt(s, i);
    }

    public long getLong(String s, long l)
    {
        return prefs.getLong(s, l);
    }

    public boolean getBoolean(String s, boolean flag)
    {
        return prefs.getBoolean(s, flag);
    }

    public void putString(String s, String s1)
    {
        editor.putString(s, s1);
        commitEdits();
    }

    public void putInt(String s, int i)
    {
        editor.putInt(s, i);
        commitEdits();
    }

    public void putLong(String s, long l)
    {
        editor.putLong(s, l);
        commitEdits();
    }

    public void putBoolean(String s, boolean flag)
    {
        editor.putBoolean(s, flag);
        commitEdits();
    }

    private void commitEdits()
    {
        editor.apply();
    }

    private static volatile PrefsCache instance = null;
    private SharedPreferences prefs;
    private android.content.SharedPreferences.Editor editor;

}
