/*
 * Requests a list of help items with request type 101 and turns the reply into HelpItem objects
 * for a HelpItemCallback. loadHelpItems builds the request and sends it under the static commandId
 * through SharkNetworkManager. NewsTabListResponse receives the decoded HelpItemListReply, copies
 * each entry's fields and reports success with the list, or reports failure. Each stage is written
 * to FileLog, including every received entry.
 */
package app.news.request;

import app.jce.model.HelpItemJce;
import app.jce.model.HelpItemListReply;
import app.jce.model.HelpItemListRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.HelpItem;
import com.tencent.belnonor.apps.news.protocol.HelpItemLoader;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;

public class NewsTabListClient implements HelpItemLoader {

    private static final String TAG = "d";
    /**
     * Static, so every instance sends under this one shared value.
     */
    private static int commandId = 3151;

    @Override
    public void loadHelpItems(HelpItemCallback listener) {
        FileLog.logInfo(TAG, "开始请求");
        HelpItemListRequest request = new HelpItemListRequest();
        request.type = 101;
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(commandId, 0, request, new HelpItemListReply(), new NewsTabListResponse(listener));
    }

    static class NewsTabListResponse implements ResponseCallback {

        private HelpItemCallback callback;

        public NewsTabListResponse(HelpItemCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int actionId, int extra, int retCode, int seqNo, PrileLia body) {
            FileLog.logInfo(TAG, "请求结束");
            // Success needs a zero return code and a HelpItemListReply; otherwise onFailure is
            // called.
            if (retCode == 0 && body != null && body instanceof HelpItemListReply) {
                HelpItemListReply reply = (HelpItemListReply) body;
                ArrayList<HelpItem> items = new ArrayList<>();
                HelpItem item;
                // A null item list still counts as success, and the callback receives an empty
                // list.
                if (reply.items != null) {
                    for (HelpItemJce helpItemJce : reply.items) {
                        FileLog.logInfo(TAG, helpItemJce.name + " " + helpItemJce.id + " " + helpItemJce.url + " "
                                + helpItemJce.icon + " " + helpItemJce.detail);
                        // Names change on the way across: name becomes title and detail becomes
                        // extraInfo, while url, icon and id keep their names.
                        item = new HelpItem();
                        item.url = helpItemJce.url;
                        item.title = helpItemJce.name;
                        item.icon = helpItemJce.icon;
                        item.id = helpItemJce.id;
                        item.extraInfo = helpItemJce.detail;
                        items.add(item);
                    }
                } else {
                    FileLog.logInfo(TAG, "请求为空");
                }
                // A missing callback is only logged, and the converted list is dropped.
                if (callback != null) {
                    callback.onSuccess(items);
                } else {
                    FileLog.logInfo(TAG, "listen 为空");
                }
            } else {
                FileLog.logInfo(TAG, "请求失败");
                if (callback != null) {
                    callback.onFailure();
                } else {
                    FileLog.logInfo(TAG, "listen 为空");
                }
            }
        }
    }

}
