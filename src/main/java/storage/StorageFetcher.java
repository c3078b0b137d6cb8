/*
 * Fetches the account's space details. It wraps AccountInfo2.getInstance().toProto() in an
 * AccountReq inside a GetSpaceReq of request type 1, sends that under command id 7165, and hands
 * the response to StorageFetchCallback. StorageManager2.refreshStorageInfo turns that response
 * into a StorageInfo.
 */
package storage;

import BELNONOR.AccountReq;
import BELNONOR.GetSpaceReq;
import BELNONOR.GetSpaceResp;

import account.AccountInfo2;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

public class StorageFetcher {

private static final String TAG = "d";

    public interface StorageFetchCallback {
        void onSuccess(GetSpaceResp resp);
        void onError();
    }

    public void fetch(final StorageFetchCallback callback) {
        AccountReq req = new AccountReq();
        req.accountInfo = AccountInfo2.getInstance().toProto();

        GetSpaceReq getSpaceReq = new GetSpaceReq();
        getSpaceReq.accountReq = req;
        getSpaceReq.requestType = 1;

        GetSpaceResp getSpaceResp = new GetSpaceResp();

        SharkNetworkManager.getInstance().sendRequestWithCallback(7165, getSpaceReq, getSpaceResp, new ResponseCallback() {

            @Override
            public void onFinish(int cmdid, int requestId, int errorcode, int errortype, PrileLia resp) {
                if (errorcode == 0) {
                    if (callback != null) {
                        // When errorcode is 0, the response is cast without a type check and
                        // passed on even if it is null.
                        callback.onSuccess((GetSpaceResp) resp);
                    }
                } else {
                    FileLog.logInfo(TAG, "retCode:" + errorcode);
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }
}
