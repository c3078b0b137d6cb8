/*
 * Forwards JCE requests to the shared network manager and relays each response to the caller's
 * callback.
 */
package sdk.bridge;

import app.gold.jce.JceResponseCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;

/**
 * jce请求发送
 *
 */
public class JceRequestSender implements app.gold.jce.JceRequestSender {
    @Override
    public void sendJceRequest(int i, PrileLia prileLia, PrileLia prileLia1, int i1, final JceResponseCallback jceResponseCallback) {
        // The anonymous adapter turns the network manager's ResponseCallback into the caller's
        // JceResponseCallback, passing the four ints and the response object through unchanged.
        SharkNetworkManager.getInstance().sendRequestWithCallback(i, prileLia, prileLia1, new ResponseCallback() {
            @Override
            public void onFinish(int i, int i1, int i2, int i3, PrileLia prileLia) {
                jceResponseCallback.onJceResponse(i, i1, i2, i3, prileLia);
            }
        });
    }

    @Override
    public void sendJceRequestWithId(int i, PrileLia prileLia, PrileLia prileLia1, int i1, final JceResponseCallback jceResponseCallback, final long l) {
        // Sends the request the same way as sendJceRequest, and the response is relayed the same
        // way.
        SharkNetworkManager.getInstance().sendRequestWithCallback(i, prileLia, prileLia1, new ResponseCallback() {
            @Override
            public void onFinish(int i, int i1, int i2, int i3, PrileLia prileLia) {
                jceResponseCallback.onJceResponse(i, i1, i2, i3, prileLia);
            }
        });
    }
}
