/*
 * Lazily creates one shared ContactAccountResolver as the factory instance, and offers a
 * null-safe, bounds-checked lookup of a key/value entry in a list.
 */
package com.tencent.belnonor.dao.contact;

import app.transfer.RecordStore;

import java.util.List;

public abstract class ContactGroupDaoFactory {
    private static ContactGroupDaoFactory instance;

    public abstract RecordStore.KeyValue findOrCreate(String accountName, String accountType);

    /**
     * Returns null for a null list or an out-of-range position, so a missing or shorter account
     * list simply yields no account for that slot.
     */
    public static RecordStore.KeyValue getGroupAt(List groups, int position) {
        if (groups == null) {
            return null;
        } else if (position >= 0 && position < groups.size()) {
            return (RecordStore.KeyValue) groups.get(position);
        } else {
            return null;
        }
    }

    public static ContactGroupDaoFactory getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ContactAccountResolver();
            return instance;
        }
    }
}
