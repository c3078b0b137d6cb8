/*
 * Fetches one page of contacts from the server in two asynchronous steps. It first asks the
 * network manager for a GUID. It then builds a page request with the page number, page size, the
 * current account and request info made from that GUID, and sends it under a fixed request code.
 * The reply goes to the caller's ResponseCallback: null when the transport reports failure, the
 * CloudResponse otherwise. One shared instance is created lazily.
 */
package app.contactlist;

import protocol.CloudResponse;
import protocol.ContactPageRequest;

import account.AccountApiProvider;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report3.RequestInfoFactory;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

public class ContactPageService {

    public static final String TAG = "g";
    private static ContactPageService instance = null;

    /**
     * Creates the shared instance on first call, locking on the class only while the field is
     * still null.
     */
    public static ContactPageService getInstance() {

        if (instance == null) {
            synchronized (ContactPageService.class) {
                if (instance == null) {
                    instance = new ContactPageService();
                }
            }
        }

        return instance;
    }

    private ContactPageService() {
    }

    /**
     * Returns before anything is sent; the request is built only inside onGuid, so results reach
     * the callback later, on whatever thread delivers them.
     */
    public void fetchContactsPage(final int currentPage, final int contactsPerPage, final ResponseCallback callback) {
        FileLog.logInfo(TAG, "mira getContactsByPageFromServer currentPage|contactsPerPage" + currentPage + "|" + contactsPerPage);
        GuidCallback cb = new GuidCallback() {

            @Override
            public void onGuid(String guid) {
                ContactPageRequest request = new ContactPageRequest();
                request.currentPage = currentPage;
                request.contactsPerPage = contactsPerPage;
                request.accountInfo = AccountApiProvider.getAccount().toProto();
                request.requestInfo = RequestInfoFactory.createInfo(guid);
                // A fresh CloudResponse goes out with the request; the reply object is checked to
                // be a CloudResponse before it is used.
                SharkNetworkManager.getInstance().sendRequestWithCallback(requestCode, 0, request, new CloudResponse(), new app.recommend.fetch.ResponseCallback() {

                    @Override
                    public void onFinish(int reqCode, int seq, int retCode, int resultType, PrileLia oPrileLia) {
                        FileLog.logInfo(TAG, "onFinish,retCode=" + retCode);
                        // A non-zero transport code, a missing body or a body of another type all
                        // become a null response, so callers must treat null as failure.
                        if (retCode != 0 || oPrileLia == null || !(oPrileLia instanceof CloudResponse)) {
                            callback.onResponse2(null);
                            return;
                        }
                        CloudResponse resp = (CloudResponse) oPrileLia;
                        // Every branch forwards the same response and differs only in the log
                        // line, so callers must read resp.ret themselves to tell failure, expired
                        // key and success apart.
                        switch (resp.ret) {
                            case -1: {
                                FileLog.logInfo(TAG, "RET_FAIL");
                                callback.onResponse2(resp);
                            }
                            break;
                            case 1: {
                                FileLog.logInfo(TAG, "RET_KEY_EXPIRED");
                                callback.onResponse2(resp);
                            }
                            break;
                            case 0: {
                                FileLog.logInfo(TAG, "RET_SUCC");
                                callback.onResponse2(resp);
                            }
                            break;
                            default: {
                                callback.onResponse2(resp);
                            }
                            break;
                        }
                    }
                });
            }
        };
        SharkNetworkManager.getInstance().getGuidAsync(cb);
    }

    /**
     * Static, so it is set when the class loads, before any fetch can read it.
     */
    private static int requestCode = 7020;

}
