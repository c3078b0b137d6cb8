/*
 * Loads the first page of server contacts, up to limit, and reports them through a DataCallback.
 */
package app.welrator;

import protocol.CloudResponse;

import app.contactlist.ContactPageService;
import app.contactlist.ResponseCallback;
import app.data.DataCallback;
import app.result.ResultCallback;

public class ContactFetcher implements ResultCallback {
    private static final String TAG = "a";

    @Override
    public void onResult(int limit, final DataCallback callback) {
        // With no callback, nothing is fetched.
        if (null == callback) {
            return;
        }
        ContactPageService.getInstance().fetchContactsPage(0, limit, new ResponseCallback() {

            @Override
            public void onResponse2(CloudResponse response) {
                // A failed request or a missing list goes to onEmpty. An empty list, or a reply
                // whose ret signals failure, still goes to onLoaded.
                if (response == null || response.contList == null) {
                    callback.onEmpty();
                } else {
                    callback.onLoaded(response.contList);
                }
            }
        });
    }

}
