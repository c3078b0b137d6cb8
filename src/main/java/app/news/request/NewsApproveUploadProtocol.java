/*
 * Uploads a batch of news approval scores to the server as one request and only logs the outcome.
 * updateApproves copies each caller item into a wire entry and sends the batch with a
 * NewsApproveCallback. That callback writes success or failure to the file log, and no result ever
 * reaches the caller.
 */
package app.news.request;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.protocol.IUpdateNewsApproveProtocol;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.jce.model.NewsApproveEntry;
import app.jce.model.NewsApproveRequest;
import app.jce.model.NewsApproveResponse;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class NewsApproveUploadProtocol implements IUpdateNewsApproveProtocol {
    private static final String logTag = "i";

    @Override
    public void updateApproves(List<IUpdateNewsApproveProtocol.NewsApproveItem> approves) {

        // A null or empty list sends nothing, so no request is made with an empty batch.
        if (approves == null || approves.size() == 0) {
            return;
        }
        // 构造请求的消息体
        NewsApproveRequest approveReq = new NewsApproveRequest();
        approveReq.items = new ArrayList<NewsApproveEntry>();
        NewsApproveEntry reporeItem = null;
        for (IUpdateNewsApproveProtocol.NewsApproveItem item : approves) {
            reporeItem = new NewsApproveEntry();
            // Null titles become empty strings and scores are copied as given. Each input item
            // gives one entry in input order, duplicates included.
            reporeItem.title = StringUtil.nullToEmpty(item.title);
            reporeItem.score = item.score;
            approveReq.items.add(reporeItem);
        }

        // 发送消息
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7115, // 消息ID
                0,
                approveReq, // 请求消息体
                new NewsApproveResponse(), // 期望收到的回包消息体
                new NewsApproveCallback());
    }

    /**
     * Stateless callback; a fresh one is created for every upload.
     */
    static class NewsApproveCallback implements ResponseCallback {

        public NewsApproveCallback() {
        }

        @Override
        public void onFinish(int cmdid, int seqid, int errcode, int errtype, PrileLia response) {
            // A transport error, a missing body and a wrong body type log the same failure text as
            // a non-zero server result, so the log cannot tell them apart.
            if (errcode != 0 || response == null || !(response instanceof NewsApproveResponse)) {
                FileLog.logInfo(logTag, "请求失败");
                return;
            }
            NewsApproveResponse approveResp = (NewsApproveResponse) response;
            if (approveResp.result == 0) {
                FileLog.logInfo(logTag, "请求成功");
            } else {
                FileLog.logInfo(logTag, "请求失败");
            }
        }
    }
}
