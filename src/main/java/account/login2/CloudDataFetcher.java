/*
 * Requests cloud data for an account and passes the server's reply to a listener as a PMessage.
 * getCloudData builds the request with the last sync time saved in shared preferences under
 * "L_G_S_D_T", then sends it as command 7038. A CloudDataResponseListener that wraps the caller's
 * listener handles the reply. On success the response's syncTime is written back under the same
 * key, so the next request carries it. The single instance is created lazily with double-checked
 * locking.
 */
package account.login2;

import protocol.AccountInfo2;
import protocol.CloudDataRequest;
import protocol.CloudDataResponse;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor;
import com.tencent.belnonor.sdk.utils.GuidManager;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;

/**
 * 获取云端数据
 */
public class CloudDataFetcher implements IGetCloudDataProcessor {

    private static final String TAG = "c";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile CloudDataFetcher instance;

    public static CloudDataFetcher getInstance() {
        if (instance == null) {
            synchronized (CloudDataFetcher.class) {
                if (instance == null) {
                    instance = new CloudDataFetcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void getCloudData(AccountInfo2 accountInfo, String guid, int type, ArrayList<String> fields, String addr, IGetCloudDataProcessorListener container) {
        // Defaults to 0 when no sync time has been stored yet, for example on the first request
        // after install.
        int lastSyncTime = SharedPrefsSettings.getInstance().getInt("L_G_S_D_T", 0);
        CloudDataRequest request = new CloudDataRequest();
        request.account = accountInfo;
        request.key = guid;
        request.type = type;
        request.pageSize = 1000;
        request.lastSyncTime = lastSyncTime;
        request.ids = fields;
        request.mode = 2;
        request.extra = addr;
        request.guid = GuidManager.getGuid();
        // The call only sends the request and does not wait for the reply; the listener receives
        // the result later.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
            7038,
            0, request,
            new CloudDataResponse(), new CloudDataResponseListener(container));
    }

    class CloudDataResponseListener implements ResponseCallback {

        IGetCloudDataProcessorListener listener;

        public CloudDataResponseListener(IGetCloudDataProcessorListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int reqId, int cmd, int errCode, int flag, PrileLia rspData) {
            PMessage msg = new PMessage();
            msg.msgId = 1;

            // A reply counts as a success only when errCode is 0 and the payload is a
            // CloudDataResponse; anything else falls into the 602 branch.
            if (errCode == 0 && rspData != null && rspData instanceof CloudDataResponse) {
                CloudDataResponse response = (CloudDataResponse)rspData;
                msg.arg1 = response.code;
                msg.arg2 = response.syncTime;
                // Saving syncTime here is what advances the next request's lastSyncTime. A failed
                // reply leaves the stored value as it was.
                SharedPrefsSettings.getInstance().putInt("L_G_S_D_T", response.syncTime);
                msg.obj1 = response.payload;
                FileLog.logInfo(TAG, "mMsg.arg1 = " + msg.arg1);
            } else {
                // Every kind of failure is reported as 602: a non-zero error code, a null payload
                // or a payload of the wrong type. arg2 and obj1 are not set on this path.
                msg.arg1 = 602;
            }
            // With a null listener the result is dropped, but on success the sync time has still
            // been saved.
            if (listener != null) {
                listener.result(msg);
            }
        }

    }
}
