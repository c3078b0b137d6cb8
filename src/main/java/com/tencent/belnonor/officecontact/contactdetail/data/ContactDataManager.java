/*
 * Exposes contact and call-memo operations as a lazily created singleton that turns app-level
 * inputs into protocol records and runs each ContactCallMemoService call on the
 * BackgroundExecutor. Contacts are converted to TagListRecord entries (vCard text, id, groups) on
 * the calling thread before the task is queued. Memo fetching wraps the service's listener to add
 * retries. Each task uses a new ContactCallMemoService instance, so no request state is shared
 * between calls.
 */
package com.tencent.belnonor.officecontact.contactdetail.data;

import java.util.ArrayList;
import java.util.List;

import contacts2.Contact;
import executor.BackgroundExecutor;
import app.protocol3.TagListRecord;
import app.protocol3.TextRecord;

/**
 * 管理通讯录和通话便签的数据
 *
 */

public class ContactDataManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static ContactDataManager instance;

    public static ContactDataManager getInstance() {
        if (null == instance) {
            synchronized (ContactDataManager.class) {
                if (null == instance) {
                    instance = new ContactDataManager();
                }
            }
        }
        return instance;
    }

    private ContactDataManager() {
    }

    /**
     * Builds the one-element entry list synchronously, so later changes to the Contact do not
     * affect the request, apart from the groups list, which is shared by reference.
     */
    public void addContact(Contact contact, final ContactCallMemoService.AddContactsCallback callback) {
        TagListRecord tl = new TagListRecord();
        tl.description = contact.toVCard();
        tl.title = contact.contactId;
        // The cast requires contact.groups to be an ArrayList at run time; otherwise
        // ClassCastException is thrown on the caller's thread before anything is queued.
        tl.tags = (ArrayList<String>) contact.groups;
        final ArrayList<TagListRecord> entries = new ArrayList<>();
        entries.add(tl);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().addContacts(entries, callback);
            }
        });
    }

    public void updateContact(Contact contact, final ContactCallMemoService.ContactsCallback callback) {
        final ArrayList<TagListRecord> entries = new ArrayList<>();
        TagListRecord tl = new TagListRecord();
        tl.description = contact.toVCard();
        tl.title = contact.contactId;
        tl.tags = (ArrayList<String>) contact.groups;
        entries.add(tl);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().updateContacts(entries, callback);
            }
        });
    }

    /**
     * Sends all contacts in one update request; an empty list still sends a request with no
     * entries.
     */
    public void updateContacts(List<Contact> list, final ContactCallMemoService.ContactsCallback callback) {
        final ArrayList<TagListRecord> entries = new ArrayList<>();
        for (Contact contact : list) {
            TagListRecord tl = new TagListRecord();
            tl.description = contact.toVCard();
            tl.title = contact.contactId;
            tl.tags = (ArrayList<String>) contact.groups;
            entries.add(tl);
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().updateContacts(entries, callback);
            }
        });
    }

    /**
     * Wraps the single label in a list for deleteContacts.
     */
    public void deleteContact(String labels, final ContactCallMemoService.ContactsCallback callback) {
        final ArrayList<String> ds = new ArrayList<>();
        ds.add(labels);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().deleteContacts(ds, callback);
            }
        });
    }

    /**
     * Only value and an empty key are set on the record; name is captured by the task without a
     * final modifier, which Java 8 allows because it is effectively final.
     */
    public void addCallMemo(String name, String content, final ContactCallMemoService.AddCallMemoListener callback) {
        final TextRecord detail = new TextRecord();
        detail.value = content;
        detail.key = "";

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().addCallMemo(name, detail, callback);
            }
        });
    }

    public void deleteCallMemo(String name, String alias, final ContactCallMemoService.DeleteCallMemoListener callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().deleteCallMemo(name, alias, callback);
            }
        });
    }

    public void updateCallMemo(final String name, CallMemoWrapperItem memoWrapperItem, final ContactCallMemoService.UpdateCallMemoListener callback) {
        // toJce runs before the task is queued, so later edits to memoWrapperItem do not change
        // the request.
        final TextRecord detail = memoWrapperItem.toJce();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().updateCallMemo(name, detail, callback);
            }
        });
    }

    public void fetchCallMemos(final String name, final ContactCallMemoService.FetchCallMemoListener callback) {
        fetchCallMemos(name, callback, 0);
    }

    /**
     * retries counts failed attempts, and each retry queues a new task that refetches from the
     * first page. Starting at 0, failures at 0, 1 and 2 retry and the failure at 3 is reported, so
     * one call makes at most four fetches.
     */
    private void fetchCallMemos(final String name, final ContactCallMemoService.FetchCallMemoListener callback, final int retries) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactCallMemoService().fetchCallMemos(name, new ContactCallMemoService.FetchCallMemoListener() {
                    @Override
                    public void onSuccess(ArrayList<TextRecord> list) {
                        // callback is not null-checked here, unlike in the service, so a null
                        // callback throws when the fetch completes.
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onFailure(int code) {
                        // retry up to three times before reporting the failure
                        if (retries < 3) {
                            fetchCallMemos(name, callback, retries + 1);
                        } else {
                            callback.onFailure(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * A counter on the singleton. fetchCallMemos does not use it; each fetch keeps its own retry
     * count.
     */
    public int retryCount = 0;

}
