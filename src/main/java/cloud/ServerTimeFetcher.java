/*
 * Asks the server for a time value on behalf of the logged-in account and reports it through a
 * TimeCallback. Without a login, failure is reported at once and no request is sent. Otherwise the
 * account is sent as command 7738, and TimeFetchCallback passes on the timestamp of a
 * LongValueRecord reply. Failure is reported when the transport code is non-zero or the reply has
 * another type. Unlike the page fetch, businessRetCode is only logged and never checked.
 */
package cloud;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.protocol3.LongValueRecord;
import app.protocol3.ReferenceHolderAlt;

import account.AccountApiProvider;

public class ServerTimeFetcher implements ServerTimeSource {

    private static final String TAG = "b";

    @Override
    public void fetchServerTime(TimeCallback callback) {

        if (!AccountApiProvider.getAccount().isLogined()) {
            callback.onFailure();
            return;
        }
        ReferenceHolderAlt request = new ReferenceHolderAlt();
        request.owner = AccountApiProvider.getAccount().toProto();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7738,
                0, request, new LongValueRecord(), new TimeFetchCallback(callback));
    }

    static class TimeFetchCallback implements ResponseCallback {

        private TimeCallback callback;

        public TimeFetchCallback(TimeCallback pageCallback) {
            this.callback = pageCallback;
        }

        @Override
        public void onFinish(int reqId, int cmdId, int retCode, int businessRetCode, PrileLia jce) {
            FileLog.logInfo(TAG, "cmdId : " + cmdId + "    retCode : " + retCode
                    + "   dataRetCode : " + businessRetCode);
            // With no callback the result is only logged.
            if (callback == null) return;
            if (retCode != 0 || jce == null || !(jce instanceof LongValueRecord)) {
                callback.onFailure();
            } else {
                LongValueRecord response = (LongValueRecord) jce;
                callback.onTime(response.timestamp);
            }
        }

    }
}
