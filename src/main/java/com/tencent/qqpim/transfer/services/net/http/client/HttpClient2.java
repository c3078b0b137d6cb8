/*
 * Sends a byte payload through a NetworkUtil borrowed from RequestLimiter and returns the response
 * bytes only when the status is 200; any other case returns null. The three-argument send stores
 * its listener in an instance field, and the shared progressCallback forwards progress to whatever
 * that field holds. A later call on the same instance, including the two-argument form that stores
 * null, replaces the listener for any send still running.
 */
package com.tencent.qqpim.transfer.services.net.http.client;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.http.HttpService;
import com.tencent.wscl.wslib.platform.Logger;

public class HttpClient2 implements HttpSender {

    private HttpService service = null;
    private HttpProgressListener listener;

    public HttpClient2() {
        service = (HttpService) WsServiceContext.getService("WsHTTP");
    }

    @Override
    public byte[] send(String sendInfo, byte[] data) {
        return send(sendInfo, data, null);
    }

    /**
     * 发送数据
     *
     * @return 为NULL的时候代表错误，非NULL正确
     */
    @Override
    public byte[] send(String sendInfo, byte[] data, HttpProgressListener listener) {
        byte[] response = null;
        this.listener = listener;
        if (data != null) {
            Logger.i("HttpClient", "sendBlock() url = " + sendInfo + "data lenth = " + data.length);
            NetworkUtil util = null;
            try {
                // A null from acquireRequest counts as a failed send; finally then has nothing to
                // release.
                util = RequestLimiter.getInstance().acquireRequest(sendInfo);
                if (util == null) {
                    return null;
                }
                util.setMode(0);
                util.setPostData(data);
                int sendResult = util.execute();
                if (listener == null) {
                    // The body is read before the status is checked, so a non-200 reply is still
                    // consumed and then dropped.
                    response = util.readResponse();
                } else {
                    response = util.readResponse(progressCallback);
                }
                Logger.i("HttpClient", "sendBlock() send result = " + sendResult);
                if (200 == sendResult) {
                    return response;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Logger.e("HttpClient", "sendBlock() send exception e = " + e.toString());
                return null;
            } finally {
                // This runs on every exit after a successful acquire, including returns and
                // exceptions, so the util is always closed and handed back to the limiter.
                if (util != null) {
                    util.close();
                    RequestLimiter.getInstance().releaseRequest(util);
                }
            }
        } else {
            Logger.i("HttpClient", "sendBlock() url = " + sendInfo + "data null");
        }
        return null;
    }

    /**
     * The null check covers a listener field cleared by a send that passed no listener.
     */
    private final NetworkUtil.ProgressCallback progressCallback = new NetworkUtil.ProgressCallback() {
        @Override
        public void onProgress(boolean isRecv, int dataLen, int totalLen) {
            if (listener != null) {
                listener.onProgress(isRecv, dataLen, totalLen);
            }
        }
    };


}
