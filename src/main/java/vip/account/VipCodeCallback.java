/*
 * Forwards a request's outcome to a CodeListener: on retCode 0 the response is cast to ResultCode
 * and its code is passed on, otherwise -1001 is reported. callback must be set before onFinish
 * runs.
 */
package vip.account;

import com.qq.taf.jce.PrileLia;

import listener.CodeListener;
import shark.SharkCallback;

final class VipCodeCallback implements SharkCallback {
    CodeListener callback;

    @Override
    public void onFinish(int requestId, int commandId, int retCode, int dataRetCode, PrileLia prileLia) {
        if (retCode == 0) {
            ResultCode resultCode = (ResultCode) prileLia;
            callback.onResult(resultCode.code);
        } else {
            callback.onResult(-1001);
        }
    }
}
