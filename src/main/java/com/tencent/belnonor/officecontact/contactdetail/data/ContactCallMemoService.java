/*
 * Sends contact and call-memo requests for the current account through the SharkNetworkManager
 * singleton and turns each asynchronous reply into a typed callback. Each public method builds a
 * request whose owner or header comes from AccountInfo2. It then sends the request with a numeric
 * command and an empty response prototype, and handles the reply in onFinish. The three contact
 * methods report every outcome through onSuccess and use an empty list on errors, while the four
 * memo methods report a transport error as -1, a null response as -2 and a nonzero server code as
 * that code. Memo fetching is paged: fetchCallMemoPage calls itself with the returned note as
 * cursor and collects items into one shared list until the note comes back empty.
 */
package com.tencent.belnonor.officecontact.contactdetail.data;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import account.AccountInfo2;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.protocol3.GroupListRecord;
import app.protocol3.ItemListRecord;
import app.protocol3.NestedRecord;
import app.protocol3.NumberedRecord;
import app.protocol3.NumberedRecordList;
import app.protocol3.NumberedTextRecord;
import app.protocol3.ReferencedTagListRecord;
import app.protocol3.ReferencedTextRecord;
import app.protocol3.ReferencedTextRecordAlt;
import app.protocol3.TagListRecord;
import app.protocol3.TextRecord;

/**
 * 通讯录资料和通话便签
 *
 */

public class ContactCallMemoService {

    /**
     * Tag passed to every FileLog call in this class.
     */
    public static final String LOG_TAG = "a";

    /**
     * Receives the contact records returned by the update and delete requests; it is also called
     * with an empty list when a request fails.
     */
    public interface ContactsCallback {
        void onSuccess(ArrayList<NumberedTextRecord> contacts);
    }

    /**
     * Like ContactsCallback, but also receives the total from the response; failures deliver an
     * empty list and a total of 0.
     */
    public interface AddContactsCallback {
        void onSuccess(ArrayList<NumberedTextRecord> contacts, int total);
    }

    /**
     * Sends all entries in one request with command 7704 under the current account's owner record,
     * and expects the reply as a GroupListRecord whose groups and total go to the callback. With a
     * null callback the reply is only logged.
     */
    public void addContacts(ArrayList<TagListRecord> entries, final AddContactsCallback callback) {
        ItemListRecord request = new ItemListRecord();
        request.owner = AccountInfo2.getInstance().toProto();
        request.entries = entries;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7704, request, new GroupListRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "addContacts retCode " + err);
                // A failed send is not told apart from an empty result, since both reach onSuccess
                // with an empty list and a total of 0.
                if (err != 0) {
                    if (null != callback) {
                        ArrayList<NumberedTextRecord> list = new ArrayList<>();
                        callback.onSuccess(list, 0);
                        FileLog.logInfo(LOG_TAG, "addContacts error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            ArrayList<NumberedTextRecord> list = new ArrayList<>();
                            callback.onSuccess(list, 0);
                            FileLog.logInfo(LOG_TAG, "addContacts error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            // The cast throws ClassCastException if the response is not a
                            // GroupListRecord, the prototype type passed with the request.
                            GroupListRecord response = (GroupListRecord) resp;
                            callback.onSuccess(response.groups, response.total);
                            FileLog.logInfo(LOG_TAG, "addContacts success: " + response.groups);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as addContacts but with command 7705, and the callback gets only the returned
     * groups, not the total; errors and null responses yield an empty list.
     */
    public void updateContacts(ArrayList<TagListRecord> entries, final ContactsCallback callback) {
        ItemListRecord request = new ItemListRecord();
        request.owner = AccountInfo2.getInstance().toProto();
        request.entries = entries;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7705, request, new GroupListRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "updateContacts retCode " + err);
                if (err != 0) {
                    if (null != callback) {
                        ArrayList<NumberedTextRecord> list = new ArrayList<>();
                        callback.onSuccess(list);
                        FileLog.logInfo(LOG_TAG, "updateContacts error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            ArrayList<NumberedTextRecord> list = new ArrayList<>();
                            callback.onSuccess(list);
                            FileLog.logInfo(LOG_TAG, "updateContacts error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            GroupListRecord response = (GroupListRecord) resp;
                            callback.onSuccess(response.groups);
                            FileLog.logInfo(LOG_TAG, "updateContacts success: " + response.groups);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the given labels with command 7706 in a ReferencedTagListRecord and reports the reply
     * as updateContacts does, with an empty list on any error.
     */
    public void deleteContacts(ArrayList<String> labels, final ContactsCallback callback) {
        ReferencedTagListRecord request = new ReferencedTagListRecord();
        request.owner = AccountInfo2.getInstance().toProto();
        request.labels = labels;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7706, request, new GroupListRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "deleteContacts retCode " + err);
                if (err != 0) {
                    if (null != callback) {
                        ArrayList<NumberedTextRecord> list = new ArrayList<>();
                        callback.onSuccess(list);
                        FileLog.logInfo(LOG_TAG, "deleteContacts error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            ArrayList<NumberedTextRecord> list = new ArrayList<>();
                            callback.onSuccess(list);
                            FileLog.logInfo(LOG_TAG, "deleteContacts error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            GroupListRecord response = (GroupListRecord) resp;
                            callback.onSuccess(response.groups);
                            FileLog.logInfo(LOG_TAG, "deleteContacts success: " + response.groups);
                        }
                    }
                }
            }
        });
    }

    /**
     * onFailure receives -1 when the send failed, -2 when the response was null, or otherwise the
     * nonzero code from the server response.
     */
    public interface AddCallMemoListener {
        void onSuccess(String message, long sequence);

        void onFailure(int code);
    }

    /**
     * Sends name and record with command 7709. Success needs err 0, a non-null response and
     * response.code 0; only then do the response message and sequence reach onSuccess.
     */
    public void addCallMemo(String name,  TextRecord record, final AddCallMemoListener callback) {
        NestedRecord request = new NestedRecord();
        request.header = AccountInfo2.getInstance().toProto();
        request.name = name;
        request.detail = record;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7709, request, new NumberedRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "addCallMemo retCode " + err);
                if (err != 0) {
                    if (null != callback) {
                        callback.onFailure(-1);
                        FileLog.logInfo(LOG_TAG, "addCallMemo error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            callback.onFailure(-2);
                            FileLog.logInfo(LOG_TAG, "addCallMemo error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            NumberedRecord response = (NumberedRecord) resp;
                            // A reply can arrive intact yet carry an error: for example, a server
                            // code of 3 goes to onFailure(3), which stays distinct from the local
                            // -1 and -2.
                            if (response.code == 0) {
                                callback.onSuccess(response.message, response.sequence);
                                FileLog.logInfo(LOG_TAG, "addCallMemo success: " + response.message);
                            } else {
                                callback.onFailure(response.code);
                                FileLog.logInfo(LOG_TAG, "addCallMemo fail: " + response.code);
                            }
                        }
                    }
                }
            }
        });
    }

    public interface UpdateCallMemoListener {
        void onSuccess();

        void onFailure(int code);
    }

    /**
     * Same request shape and error mapping as addCallMemo, but with command 7710; onSuccess
     * carries no data from the response.
     */
    public void updateCallMemo(String name, TextRecord record, final UpdateCallMemoListener callback) {
        NestedRecord request = new NestedRecord();
        request.header = AccountInfo2.getInstance().toProto();
        request.name = name;
        request.detail = record;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7710, request, new NumberedRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "updateCallMemo retCode " + err);
                if (err != 0) {
                    if (null != callback) {
                        callback.onFailure(-1);
                        FileLog.logInfo(LOG_TAG, "updateCallMemo error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            callback.onFailure(-2);
                            FileLog.logInfo(LOG_TAG, "updateCallMemo error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            NumberedRecord response = (NumberedRecord) resp;
                            if (response.code == 0) {
                                callback.onSuccess();
                                FileLog.logInfo(LOG_TAG, "updateCallMemo success");
                            } else {
                                callback.onFailure(response.code);
                                FileLog.logInfo(LOG_TAG, "updateCallMemo fail: " + response.code);
                            }
                        }
                    }
                }
            }
        });
    }

    public interface DeleteCallMemoListener {
        void onSuccess();

        void onFailure(int code);
    }

    /**
     * Identifies the memo by name plus alias and sends them with command 7711; the reply is read
     * as a NumberedRecord and mapped to -1, -2 or its code like the other memo calls.
     */
    public void deleteCallMemo(String name, String alias, final DeleteCallMemoListener callback) {
        ReferencedTextRecord request = new ReferencedTextRecord();
        request.owner = AccountInfo2.getInstance().toProto();
        request.name = name;
        request.alias = alias;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7711, request, new NumberedRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "deleteCallMemo retCode " + err);
                if (err != 0) {
                    if (null != callback) {
                        callback.onFailure(-1);
                        FileLog.logInfo(LOG_TAG, "deleteCallMemo error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            callback.onFailure(-2);
                            FileLog.logInfo(LOG_TAG, "deleteCallMemo error resp null: ");
                        }
                    } else {
                        if (null != callback) {
                            NumberedRecord response = (NumberedRecord) resp;
                            if (response.code == 0) {
                                callback.onSuccess();
                                FileLog.logInfo(LOG_TAG, "deleteCallMemo success");
                            } else {
                                callback.onFailure(response.code);
                                FileLog.logInfo(LOG_TAG, "deleteCallMemo fail: " + response.code);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * onSuccess receives the items of every page in one list; onFailure gets -1, -2 or the
     * response kind.
     */
    public interface FetchCallMemoListener {
        void onSuccess(ArrayList<TextRecord> list);

        void onFailure(int code);
    }

    /**
     * Starts paging with an empty cursor and a fresh list, so each call, including the restart
     * after an invalid cursor, collects from the first page.
     */
    public void fetchCallMemos(String name, FetchCallMemoListener callback) {
        fetchCallMemoPage(name, "", new ArrayList<TextRecord>(), callback);
    }

    /**
     * Fetches one page with command 7712 and sends note as the cursor in the alias field. The same
     * list object is passed down each recursive call, so pages accumulate in order: with three
     * pages, the callback receives the items of pages one, two and three in a single list.
     */
    private void fetchCallMemoPage(final String name, final String note, final ArrayList<TextRecord> list, final FetchCallMemoListener callback) {
        ReferencedTextRecordAlt request = new ReferencedTextRecordAlt();
        request.owner = AccountInfo2.getInstance().toProto();
        request.name = name;
        request.alias = note;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7712, request, new NumberedRecordList(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int err, int vacode, PrileLia resp) {
                FileLog.logInfo(LOG_TAG, "fetchCallMemo retCode " + err);
                // A transport error on any page fails the whole fetch with -1 and discards the
                // pages already collected.
                if (err != 0) {
                    if (null != callback) {
                        callback.onFailure(-1);
                        FileLog.logInfo(LOG_TAG, "fetchCallMemo error shark: ");
                    }
                } else {
                    if (resp == null) {
                        if (null != callback) {
                            callback.onFailure(-2);
                            FileLog.logInfo(LOG_TAG, "fetchCallMemo error resp null: ");
                        }
                    } else {
                        NumberedRecordList response = (NumberedRecordList) resp;
                        // The restart passes a new list, so the items gathered so far are dropped
                        // rather than duplicated.
                        if (response.kind == 4) {
                            // invalid cursor: start over from the first page
                            fetchCallMemos(name, callback);
                            FileLog.logInfo(LOG_TAG, "fetchCallMemo fail: _Err_InvalidCursor");
                        } else {
                            // An empty note marks the last page. Its items are added before kind
                            // is checked, but on a nonzero kind the collected list is not
                            // delivered; only the kind reaches onFailure.
                            if ("".equals(response.note)) {
                                list.addAll(response.items);
                                if (null != callback) {
                                    if (response.kind != 0) {
                                        callback.onFailure(response.kind);
                                        FileLog.logInfo(LOG_TAG, "fetchCallMemo fail:" + response.kind);
                                    } else {
                                        callback.onSuccess(list);
                                        FileLog.logInfo(LOG_TAG, "fetchCallMemo success:" + list);
                                    }
                                }
                            } else {
                                // A nonempty note is the cursor for the next page; kind is not
                                // checked here, so only the kind of the last page decides success.
                                list.addAll(response.items);
                                fetchCallMemoPage(name, response.note, list, callback);
                            }
                        }
                    }
                }
            }
        });
    }
}
