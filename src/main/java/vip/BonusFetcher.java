/*
 * Wraps a PrivilegeRequester package request for a type. The Callback gets the JSON when the
 * return code is zero, and otherwise gets the code with null content.
 */
package vip;

public class BonusFetcher {

    public interface Callback {
        void onResult(int err, String content);
    }

    public void fetch(final Callback callback, final int type) {
        // With a null callback, no request is made.
        if (callback == null) {
            return;
        }

        new PrivilegeRequester().requestPackage(new PrivilegeRequester.RequestCallback2() {
            @Override
            public void onResult(int retCode, String json) {
                if (retCode == 0) {
                    callback.onResult(0, json);
                } else {
                    callback.onResult(retCode, null);
                }
            }
        }, type);
    }
}
