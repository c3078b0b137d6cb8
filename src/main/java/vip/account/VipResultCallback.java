/*
 * Forwards a request's outcome to a ResultListener: on retCode 0 the response is cast to
 * ErrorResult and its code and message are passed on, otherwise -1001 is reported with a null
 * message. callback must be set before onFinish runs.
 */
package vip.account;

import com.qq.taf.jce.PrileLia;

import listener.ResultListener;
import shark.SharkCallback;

final class VipResultCallback implements SharkCallback {
    ResultListener callback;

    @Override
    public void onFinish(int requestId, int commandId, int retCode, int dataRetCode, PrileLia prileLia) {
        if (retCode == 0) {
            ErrorResult errorResult = (ErrorResult) prileLia;
            callback.onResult(errorResult.code, errorResult.message);
        } else {
            callback.onResult(-1001, null);
        }
    }
}
