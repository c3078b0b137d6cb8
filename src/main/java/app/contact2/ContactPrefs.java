/*
 * Keeps per-contact boolean flags in a private SharedPreferences file named "office_contact",
 * shared by the whole process through one lazily created instance. Flags are keyed either by a
 * contact's contactId or by any string. Reads go straight to prefs, and writes go through the
 * single editor made in the constructor. AppContext.context must be set before the first
 * getInstance call.
 */
package app.contact2;

import android.content.SharedPreferences;

import app.AppContext;

import contacts2.Contact;

public class ContactPrefs {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ContactPrefs instance;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private ContactPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = AppContext.context.getSharedPreferences("office_contact",0);
        if (prefs != null)
            editor = prefs.edit();
    }

    public static ContactPrefs getInstance() {
        if (instance == null) {
            synchronized (ContactPrefs.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new ContactPrefs();
                }
            }
        }
        return instance;
    }

    public void setContactFlag(Contact contact, boolean flag) {
        putFlag(contact.contactId, flag);
    }

    public boolean getContactFlag(Contact contact) {
        // A contact with no stored flag reads as false.
        return getFlag(contact.contactId, false);
    }


    public boolean getFlag(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putFlag(String key, boolean value) {
        editor.putBoolean(key, value);
        commit();
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a
     * following getFlag already sees the new value.
     */
    private void commit() {
        editor.apply();
    }
}
