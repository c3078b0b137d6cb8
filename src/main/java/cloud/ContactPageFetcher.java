/*
 * Requests one page of contact records for the logged-in account and reports it through a
 * PageCallback2. Without a login, fetchPage reports failure at once and sends nothing. Otherwise
 * it sends the account and the cursor as command 7714, and PageFetchCallback handles the reply. A
 * page is delivered only when the transport code is 0, the reply is a NumberedRecordListAlt and
 * its kind field is 0.
 */
package cloud;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.protocol3.NumberedRecordListAlt;
import app.protocol3.ReferencedNamedRecord;

import account.AccountApiProvider;

public class ContactPageFetcher implements ContactPageSource {

    private static final String TAG = "a";

    @Override
    public void fetchPage(PageCallback2 callback, String cursor) {
        if (!AccountApiProvider.getAccount().isLogined()) {
            callback.onFailure();
            return;
        }
        ReferencedNamedRecord request = new ReferencedNamedRecord();
        request.owner = AccountApiProvider.getAccount().toProto();
        request.name = cursor;
        SharkNetworkManager.getInstance().sendRequestWithCallback(7714,
                0, request, new NumberedRecordListAlt(), new PageFetchCallback(callback));
    }

    static class PageFetchCallback implements ResponseCallback {

        private ContactPageSource.PageCallback2 callback;

        public PageFetchCallback(ContactPageSource.PageCallback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(int reqId, int cmdId, int retCode, int businessRetCode, PrileLia jce) {
            FileLog.logInfo(TAG, "cmdId : " + cmdId + "    retCode : " + retCode
                    + "   dataRetCode : " + businessRetCode);
            // With no callback the reply is only logged and then dropped.
            if (callback == null) return;
            if (retCode != 0 || jce == null || !(jce instanceof NumberedRecordListAlt)) {
                callback.onFailure();
            } else {
                NumberedRecordListAlt response = (NumberedRecordListAlt) jce;
                FileLog.logInfo(TAG, "errorcode  : " + response.kind);
                // A reply that arrives but has a non-zero kind is still reported as a failure.
                if (response.kind == 0) {
                    callback.onPage(response.items, response.note);
                } else {
                    callback.onFailure();
                }
            }
        }

    }
}
