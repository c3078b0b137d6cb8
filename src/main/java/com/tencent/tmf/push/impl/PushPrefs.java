/*
 * Lazily created singleton that keeps push state in the TMFPushConfig preferences file: the
 * current token, the last push version and a set of saved report records. If the application
 * context is null at creation, no file is opened, so every getter returns its default and setters
 * do nothing.
 */
package com.tencent.tmf.push.impl;

import com.tencent.ep.pushmanu.impl.GlobalConstants;

import java.util.HashSet;
import java.util.Set;

public class PushPrefs {
    private final String tokenKey = "push_token";
    private final String recordsKey = "push_records";
    private final String versionKey = "last_push_version";
    private volatile static PushPrefs instance = null;
    private PrefsHelper prefs;

    private PushPrefs() {
        if (GlobalConstants.sAppContext != null) {
            prefs = new PrefsHelper(GlobalConstants.sAppContext, "TMFPushConfig");
        }
    }

    /**
     * Double-checked locking on the volatile field yields one instance even when first calls run
     * concurrently.
     */
    public static PushPrefs getInstance() {
        // try to get from cache
        if (instance == null) {
            synchronized (PushPrefs.class) {
                if (instance == null) {
                    instance = new PushPrefs();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        if (null != prefs) {
            return prefs.getString("push_token", "");
        }
        return "";
    }

    public void setToken(String token) {
        if (null != prefs) {
            prefs.putString("push_token", token);
        }
    }

    public Set<String> getRecords() {
        if (null != prefs) {
            return prefs.getStringSet("push_records");
        }
        return null;
    }

    /**
     * Passing null to putStringSet removes the key, which is how PushReporter clears records after
     * a flush.
     */
    public void setRecords(Set<String> records) {
        if (null != prefs) {
            prefs.putStringSet("push_records", records);
        }
    }

    /**
     * Copies any stored records into a new HashSet, adds the record and writes the whole set back;
     * a string already present leaves the set unchanged.
     */
    public void addRecord(String record) {
        if (null != prefs) {
            Set<String> existedReords = prefs.getStringSet("push_records");
            Set<String> newRecords = new HashSet<>();
            if (null != existedReords && existedReords.size() > 0) {
                newRecords.addAll(existedReords);
            }
            newRecords.add(record);
            if (prefs.putStringSet("push_records", newRecords)) {
                newRecords.clear();
                if (null != existedReords) {
                    existedReords.clear();
                }
            }
        }
    }

    public void setLastVersion(int version) {
        if (null != prefs) {
            prefs.putInt("last_push_version", version);
        }
    }

    public int getLastVersion() {
        if (null != prefs) {
            return prefs.getInt("last_push_version", 0);
        }
        return 0;
    }
}
