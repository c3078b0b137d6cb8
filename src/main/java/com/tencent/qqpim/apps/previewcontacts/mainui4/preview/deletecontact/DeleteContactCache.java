/*
 * Holds one process-wide list of contacts picked for deletion. Instances come only from
 * getInstance, which uses double-checked locking on a volatile field, and every list method locks
 * the instance.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import java.util.ArrayList;
import java.util.List;

public class DeleteContactCache {

    private List<ContactSummary> selectedContacts = new ArrayList<>();

    private volatile static DeleteContactCache instance;

    public static DeleteContactCache  getInstance() {
        if (instance == null) {
            synchronized (DeleteContactCache.class) {
                if (instance == null) {
                    instance = new DeleteContactCache();
                }
            }
        }
        return instance;
    }

    private DeleteContactCache() {
    }

    public synchronized void clearSelected() {
        selectedContacts.clear();
    }

    /**
     * Appends, so repeated calls keep duplicates, and clearSelected is needed to start a fresh
     * selection; a null list is ignored.
     */
    public synchronized void addSelected(List<ContactSummary> selected) {
        if (selected != null) {
            selectedContacts.addAll(selected);
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes go straight into the cache.
     */
    public synchronized List<ContactSummary> getSelected() {
        return selectedContacts;
    }


}
