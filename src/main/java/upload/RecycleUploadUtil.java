/*
 * Static helpers that remove contacts through ContactSyncer. submitIds turns integer ids into
 * strings and deletes them in one call. uploadWebRecycle loads deleted-contact records and uploads
 * them. After each successful upload it calls the callback, deletes those records by display name
 * and calls itself again. This repeats until a load yields no records or an upload fails.
 */
package upload;

import android.util.Log;

import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.ContactDeleteHelper;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact.DeleteContactUploader;

import java.util.ArrayList;
import java.util.List;

import contact.monitor.ContactMonitorHelper;
import contact.monitor.DeletedContactRecord;

import contactsync.ContactSyncer;

import recycle.RecycleLogic;

import app.util4.CollectionUtils;

public class RecycleUploadUtil {
    /**
     * Hands the given ids as strings to {@link ContactSyncer}; does nothing for a null or empty list.
     */
    public static void submitIds(List<Integer> localContacts) {
        if (localContacts != null && localContacts.size() != 0) {
            List<String> names = new ArrayList<String>();
            for (Integer integer : localContacts) {
                String name = Integer.toString(integer);
                names.add(name);
            }
            ContactSyncer contactSyncer = new ContactSyncer();
            contactSyncer.deleteByIds(names);
        }
    }
    
    /**
     * The callback fires once per uploaded batch and not at all when the first load is empty, so a
     * caller may receive several results or none.
     */
    public static void uploadWebRecycle(final RecycleLogic.ResultCallback callback) {
        final List<DeletedContactRecord> deletedContacts = 
                ContactMonitorHelper.loadDeletedContacts();
        Log.i("RealUploadLocalBinTask", "addWebRecycleList: " + deletedContacts.size());
        if (!CollectionUtils.isCollectionEmpty(deletedContacts)) {
            final ContactDeleteHelper.DeleteCallback finalCallback = 
                    new ContactDeleteHelper.DeleteCallback() {
                
                @Override
                public void onResult(boolean success) {
                    // The caller hears the result before the local cleanup and the next batch run.
                    callback.onResult(success);
                    List<String> deletedList = new ArrayList<String>();
                    if (success && !CollectionUtils.isCollectionEmpty(deletedContacts)) {
                        for (DeletedContactRecord record : deletedContacts) {
                            // Display names, not numeric ids, are what get passed to deleteByIds
                            // for these records.
                            deletedList.add(record.displayName);
                        }
                        ContactSyncer contactSyncer = new ContactSyncer();
                        contactSyncer.deleteByIds(deletedList);
                        // Upload the next batch until nothing is left
                        uploadWebRecycle(callback);
                    }
                }
            };
            new DeleteContactUploader().uploadLocalContacts(
                    deletedContacts, finalCallback);
        }
    }
}
