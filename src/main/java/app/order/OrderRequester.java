/*
 * Asks the server to confirm an order by sending command 7010 with the current account's user
 * info, then reports the outcome through OrderCallback. The response handler passes on the
 * server's result only for a successful, correctly typed response whose command id is 17010. Every
 * other case reports -1.
 */
package app.order;

import orderproto.OrderRequest;
import orderproto.OrderResponse;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;

/**
 * 请求服务端确认Order。
 */
public class OrderRequester {
    private static final String TAG = "b";

    /**
     * @param callback
     */
    public static void requestOrder(OrderCallback callback) {
        // A null callback simply drops the result; the request is still sent.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7010, 0, buildRequest(),
                new OrderResponse(), new ResponseCallback() {

                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int resultType, PrileLia response) {
                        FileLog.logInfo(TAG, "requestOrder() retCode : cmdId = " + retCode + " : " + cmdId);
                        // All four conditions must hold; a transport error, a missing or wrongly
                        // typed response, or another command id falls to the -1 branch.
                        if (retCode == 0 && response != null && response instanceof OrderResponse
                                && cmdId == 17010) {
                            OrderResponse result = (OrderResponse) response;
                            FileLog.logInfo(TAG, "result.result = " + result.result);
                            if (null != callback) {
                                callback.onResult(result.result);
                            }

                        } else {
                            if (null != callback) {
                                callback.onResult(-1);
                            }

                        }
                    }

                });
    }


    private static OrderRequest buildRequest() {
        OrderRequest req = new OrderRequest();
        // The account is converted to its protocol form and logged before the request is sent.
        req.userInfo = AccountApiProvider.getAccount().toProto();
        FileLog.logInfo(TAG, "req.userInfo = " + req.userInfo);
        return req;
    }
}
