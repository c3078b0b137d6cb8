/*
 * Keeps a single process-wide cache of contacts keyed by contactId. loadContacts fills it by
 * walking server pages through ContactPageFetcher and parsing each record's vCard into a Contact.
 * A set of call-log numbers is built lazily, and collectMatchingIds uses it to report cached
 * contacts that share a number with the call log. deleteContacts asks ContactCallMemoService to
 * delete contacts and then drops their ids from the cache. clear empties both the map and the
 * number set, so the set is rebuilt on its next use.
 */
package contacts2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.protocol3.NumberedTextRecord;
import app.protocol3.TagListRecordAlt;
import app.transfer.BackupItem;

import cloud.ContactPageFetcher;
import cloud.ContactPageSource;

import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactCallMemoService;
import com.tencent.wscl.wslib.platform.FileLog;

import calllog.history.CallLogItem;
import calllog.history.CallLogLoader;
import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCache {

    private final static String TAG = "b";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static ContactCache instance = null;

    /**
     * ConcurrentHashMap rejects null keys and values, so putting a contact whose contactId is null
     * throws NullPointerException.
     */
    private volatile Map<String, Contact> contacts = new ConcurrentHashMap<>();

    public static ContactCache getInstance() {
        if (instance == null) {
            synchronized (ContactCache.class) {
                if (instance == null) {
                    instance = new ContactCache();
                }
            }
        }
        return instance;
    }

    /**
     * Filled from the call log the first time it is needed, then reused until clear empties it.
     */
    private Set<String> excludedNumbers = new HashSet<>();

    public synchronized void clear() {
        if (contacts != null) {
            contacts.clear();
        }
        if (excludedNumbers != null) {
            excludedNumbers.clear();
        }
    }

    /**
     * Returns null for an id that is not cached.
     */
    public synchronized Contact getContact(String datumId) {
        return this.contacts.get(datumId);
    }

    /**
     * Unknown ids are skipped, so the result can be shorter than datumIds. Its order follows
     * datumIds.
     */
    public synchronized List<Contact> getContacts(@NonNull String[] datumIds) {
        List<Contact> result = new ArrayList<>();
        for (String datumId : datumIds) {
            Contact contact = this.contacts.get(datumId);
            if (contact != null) {
                result.add(contact);
            }
        }
        return result;
    }

    // Reports the ids of cached contacts having a phone number that appears in the call log.
    public synchronized void collectMatchingIds(FilterCallback filterCallback) {
        if (filterCallback == null) {
            return;
        }
        Set<String> numbers = getExcludedNumbers();
        if (numbers == null || numbers.size() == 0 || contacts == null || contacts.size() == 0) {
            // null signals that there was nothing to compare. An empty list means there was data
            // but no contact matched.
            filterCallback.onFiltered(null);
            return;
        }
        List<String> result = new ArrayList<>();
        for (String datumId : contacts.keySet()) {
            Contact record = contacts.get(datumId);
            if (record == null || record.phones == null || record.phones.size() <= 0) {
                continue;
            }

            for (String phone : record.phones) {
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                if (numbers.contains(phone)) {
                    // Numbers match only as exact strings. The break adds each contact at most
                    // once, however many of its numbers match.
                    result.add(record.contactId);
                    break;
                }
            }
        }
        filterCallback.onFiltered(result);
    }


    private synchronized Set<String> getExcludedNumbers() {
        // The call log is loaded only while the set is empty. If the log holds no usable numbers,
        // every call loads it again.
        if (excludedNumbers.size() != 0) {
            return excludedNumbers;
        }
        List<CallLogItem> list = CallLogLoader.loadCallLog();
        if (list.size() == 0) {
            return excludedNumbers;
        }

        for (CallLogItem item : list) {
            if (!TextUtils.isEmpty(item.number)) {
                excludedNumbers.add(item.number);
            }
        }
        return excludedNumbers;
    }

    public interface FilterCallback {
        void onFiltered(List<String> datumIds);
    }

    public synchronized void putContact(Contact contact) {
        this.contacts.put(contact.contactId, contact);
    }

    public synchronized void removeContacts(ArrayList<String> contactsIds) {
        for (String id : contactsIds) {
            this.contacts.remove(id);
        }
    }

    public synchronized ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> list = new ArrayList<>();
        for (String id : contacts.keySet()) {
            list.add(this.contacts.get(id));
        }
        return list;
    }


    /**
     * The cache changes only when the service returns a non-empty list. In that case every
     * requested id is removed and reported, whatever entries the list holds.
     */
    public void deleteContacts(ArrayList<String> ids, DeleteCallback deleteCallback) {
        ContactCallMemoService service = new ContactCallMemoService();
        service.deleteContacts(ids, new ContactCallMemoService.ContactsCallback() {
            @Override
            public void onSuccess(ArrayList<NumberedTextRecord> list) {
                if (list != null && list.size() > 0) {
                    removeContacts(ids);
                    if (deleteCallback != null) {
                        deleteCallback.onSuccess(ids);
                    }
                } else if (deleteCallback != null) {
                    deleteCallback.onFailure();
                }
            }
        });
    }


    public interface DeleteCallback {
        void onSuccess(List<String> ids);

        void onFailure();
    }


    public void loadContacts(LoadCallback loadCallback) {
        if (loadCallback == null) {
            return;
        }
        // Starts from an empty cursor with a fresh list that gathers contacts across all pages.
        loadPage(loadCallback, "", new ArrayList<Contact>());
    }

    public interface LoadCallback {
        void onLoaded(List<Contact> contacts);

        void onFailure();
    }

    // Fetches pages one after another until the server returns an empty cursor.
    private void loadPage(final LoadCallback loadCallback, final String curse, final List<Contact> contactsList) {

        FileLog.logInfo(TAG, "getData : cursor " + curse);
        ContactPageSource dataSource = new ContactPageFetcher();
        dataSource.fetchPage(new ContactPageSource.PageCallback2() {
            @Override
            public void onPage(ArrayList<TagListRecordAlt> list, String curse) {
                FileLog.logInfo(TAG, "SUCCESS : curse");
                // An empty returned cursor marks the last page. Its records are parsed first, and
                // then the whole collection is merged. Earlier pages live only in contactsList
                // until this point, so a failure on any page leaves the cache untouched.
                if (TextUtils.isEmpty(curse)) {
                    if (list != null && list.size() > 0) {
                        for (TagListRecordAlt info : list) {
                            Contact contact = parseContact(info);
                            if (contact != null) {
                                contactsList.add(contact);
                            }
                        }
                    }

                    // Takes the same lock as the synchronized methods so the merge never
                    // interleaves with them. The download is merged in rather than replacing the
                    // map, so cached contacts missing from it stay.
                    synchronized (ContactCache.this) {
                        for (Contact contact : contactsList) {
                            ContactCache.this.contacts.put(contact.contactId, contact);
                        }
                    }

                    loadCallback.onLoaded(contactsList);
                } else {
                    if (list != null && list.size() > 0) {
                        for (TagListRecordAlt info : list) {
                            Contact contact = parseContact(info);
                            if (contact != null) {
                                contactsList.add(contact);
                            }
                        }
                    }
                    // The next request is sent only from the previous response, so pages are
                    // fetched strictly one at a time.
                    loadPage(loadCallback, curse, contactsList);
                }
            }

            @Override
            public void onFailure() {
                FileLog.logInfo(TAG, "FAIL");
                loadCallback.onFailure();
            }
        }, curse);
    }

    /**
     * Returns null only for a null record. If vCard parsing throws, the contact keeps its id and
     * groups, fields set before the exception keep their values, and the rest keep their defaults
     * (empty strings, null phones). The groups list is shared with the record, not copied.
     */
    private static Contact parseContact(TagListRecordAlt tagListRecord) {

        if (tagListRecord == null) {
            return null;
        }
        Contact model = new Contact();

        model.contactId = tagListRecord.title;

        model.groups = tagListRecord.tags;

        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        try {
            BackupItem contactEntity = vCardCodec.parseVcard(tagListRecord.description);
            model.name = ContactHelper.getDisplayName(contactEntity);
            model.phones = ContactHelper.getPhoneNumbers(contactEntity);
            model.company = ContactHelper.getOrganization(contactEntity);
            model.title = ContactHelper.getTitle(contactEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


}
