/*
 * Sends a like request for one content id. It fetches a guid asynchronously, then builds a
 * LikeRequest with that guid and the id and sends it as command 7145, the counterpart of the
 * cancel command 7146. The outcome is only logged.
 */
package app.newscard.like;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.jce.model.LikeRequest;
import app.jce.model.LikeResponse;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 点赞工具类
 */
public class LikeHelper {

    private static final String TAG = "a";

    /**
     * Returns immediately; the request goes out only after the guid arrives.
     */
    public static void sendLike(final String contentId) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                LikeRequest request = new LikeRequest();
                request.guid = guid;
                request.contentId = contentId;
                SharkNetworkManager.getInstance().sendRequestWithCallback(7145, request, new LikeResponse(), new ResponseCallback() {
                    @Override
                    public void onFinish(int cmd, int seqNo, int errCode, int respRet, PrileLia resp) {
                        // A nonzero errCode, a null reply or a reply of another type all log
                        // failure without reading any result.
                        if (errCode == 0 && resp != null && resp instanceof LikeResponse) {
                            final LikeResponse response = (LikeResponse) resp;
                            // 0 与 2 均视为成功
                            if (response.result == 0 || response.result == 2) {
                                FileLog.logInfo(TAG, "点赞请求成功");
                            } else {
                                FileLog.logInfo(TAG, "点赞请求失败");
                            }
                        } else {
                            FileLog.logInfo(TAG, "点赞请求失败");
                        }
                    }
                });
            }
        });


    }

}
