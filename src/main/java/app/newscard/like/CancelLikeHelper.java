/*
 * Sends a cancel-like request for one content id. It first fetches a guid asynchronously, then,
 * inside that callback, builds a CancelLikeRequest with the guid and the id and sends it as
 * command 7146. The reply only reaches the log; nothing is returned to the caller.
 */
package app.newscard.like;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.jce.model.CancelLikeRequest;
import app.jce.model.CancelLikeResponse;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 取消点赞工具类
 */
public class CancelLikeHelper {

    private static final String TAG = "b";

    /**
     * Returns at once; the network work happens later, in the guid callback and then in the
     * response callback.
     */
    public static void sendCancelLike(final String contentId) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                CancelLikeRequest request = new CancelLikeRequest();
                request.guid = guid;
                request.contentId = contentId;
                // An empty CancelLikeResponse is passed along with the request, and the callback
                // later checks that the reply has this type.
                SharkNetworkManager.getInstance().sendRequestWithCallback(
                        7146, request, new CancelLikeResponse(), new ResponseCallback() {
                            @Override
                            public void onFinish(int cmd, int seqNo, int errCode, int respRet, PrileLia resp) {
                                // Failure covers a nonzero errCode, a null reply, or a reply of
                                // another type; only a typed reply is inspected for its result
                                // code.
                                if (errCode == 0 && resp != null && resp instanceof CancelLikeResponse) {
                                    final CancelLikeResponse response = (CancelLikeResponse) resp;
                                    // 0 与 2 均视为成功
                                    if (response.result == 0 || response.result == 2) {
                                        FileLog.logInfo(TAG, "取消请求成功");
                                    } else {
                                        FileLog.logInfo(TAG, "取消请求失败");
                                    }
                                } else {
                                    FileLog.logInfo(TAG, "取消请求失败");
                                }
                            }
                        });
            }
        });
    }


}
