/*
 * Asks the server for the default and VIP storage quotas in two asynchronous steps. First
 * SharkNetworkManager supplies a GUID, then a GetQuotaReq carrying it is sent under command id
 * 7323. The outcome reaches the caller only through SpaceFetchCallback, which is called from
 * inside the response callback.
 */
package storage;

import BELNONOR.GetQuotaReq;
import BELNONOR.GetQuotaResp;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

public class SpaceFetcher {

    private static final String TAG = "e";

    /**
     * StorageManager2.refreshStorage stores both values passed to onSuccess and ignores onError.
     */
    public interface SpaceFetchCallback {
        void onSuccess(long defaultStorage, long vipStorage);

        void onError();
    }

    public void fetch(final SpaceFetchCallback callback) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

            @Override
            public void onGuid(String guid) {
                GetQuotaReq spaceFetchReq = new GetQuotaReq();
                // A null GUID becomes an empty string, so the request is still sent.
                spaceFetchReq.guid = StringUtil.nullToEmpty(guid);

                GetQuotaResp spaceFetchResp = new GetQuotaResp();
                SharkNetworkManager.getInstance().sendRequestWithCallback(7323, spaceFetchReq, spaceFetchResp,
                        new ResponseCallback() {

                            @Override
                            public void onFinish(int cmdid, int requestId, int errorcode, int errortype, PrileLia resp) {
                                // errorcode comes from the network callback and retCode from the
                                // quota response itself, and only the case where both are 0 yields
                                // onSuccess.
                                if (errorcode == 0) {
                                    // When the callback is null, or resp is null or of another
                                    // type, nothing is reported at all, not even onError.
                                    if (callback != null && resp != null) {
                                        if (resp instanceof GetQuotaResp) {
                                            GetQuotaResp quotaResp = (GetQuotaResp) resp;
                                            if (quotaResp.retCode == 0) {
                                                callback.onSuccess(quotaResp.defaultStorage, quotaResp.vipStorage);
                                            } else {
                                                callback.onError();
                                            }
                                        }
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
        });
    }

}
