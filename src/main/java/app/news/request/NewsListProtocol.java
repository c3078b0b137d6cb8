/*
 * Fetches one page of the news list. fetchNewsList builds a request from the cursor, the channel
 * and the device identity, then sends it. NewsListCallback converts each returned item through
 * NewsItemConverter.fromRemote and hands the items, plus the cursor from the reply, to the
 * caller's ApproveCallback as a NewsListInfo.
 */
package app.news.request;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsListInfo;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import com.tencent.belnonor.apps.news.protocol.ApproveRequester;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.device.ConfigFacade;
import app.jce.model.IdConfigBody;
import app.jce.model.ItemInfo;
import app.jce.model.NewsListRequest;
import app.jce.model.NewsListResponse;
import app.news.util.NewsItemConverter;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import ui.DebugFlags;

/**
 * 发送一块资讯列表请求并处理服务器回包
 */
public class NewsListProtocol implements ApproveRequester {
    public static final String logTag = "f";

    @Override
    public void fetchNewsList(final String cursor, String channel, final ApproveCallback listener) {

        // A blank cursor returns without touching the listener, so a caller waiting for onSuccess
        // or onFailure gets neither.
        if (StringUtil.isBlank(cursor)) {
            return;
        }
        // 构造请求的消息体
        NewsListRequest newsListRequest = new NewsListRequest();
        newsListRequest.channel = channel;

        newsListRequest.info = new IdConfigBody();
        newsListRequest.info.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        // With the debug switch on, IMEI and model come from DebugFlags instead of the device. The
        // real model is lowercased, while the debug model is used as given.
        newsListRequest.info.imei = ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugImei() : StringUtil.nullToEmpty(PlatformInfo.getImei());
        newsListRequest.info.model = StringUtil.nullToEmpty(ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugModel() : PlatformInfo.getModel().toLowerCase());
        newsListRequest.info.syncedText = ConfigFacade.getSyncedText();
        // The SDK level is sent as a decimal string; for example, 28 becomes "28".
        newsListRequest.info.sdkVersion = StringUtil.nullToEmpty(Integer.toString(PlatformInfo.getSdkVersion()));
        newsListRequest.info.guidLegacy = SharkNetworkManager.getInstance().getGuidLegacy();
        // The caller's cursor travels to the server in requestId.
        newsListRequest.requestId = cursor;

        FileLog.logInfo(logTag, "mobileInfo : " + newsListRequest.info);
        // 发送消息
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7102, // 消息ID
                0,
                newsListRequest, // 请求消息体
                new NewsListResponse(), // 期望收到的回包消息体
                new NewsListCallback(listener));
    }

    /**
     * 服务器请求的回调
     */
    static class NewsListCallback implements ResponseCallback {

        private ApproveCallback ApproveListener;
        public NewsListCallback(ApproveCallback listener) {
            ApproveListener = listener;
        }

        @Override
        public void onFinish(int cmdid, int seqid, int errcode, int errtype, PrileLia response) {
            // On a transport error, a null body or a wrong body type, the listener gets onFailure
            // and nothing is converted.
            if (errcode != 0 || response == null || !(response instanceof NewsListResponse)) {
                FileLog.logInfo(logTag, "请求失败");
                if (ApproveListener != null) {
                    ApproveListener.onFailure();
                }
                return;
            }

            NewsListResponse newsListResponse = (NewsListResponse) response;

            NewsListInfo resultInfo = new NewsListInfo();
            List<NewsViewItem> newsList = new ArrayList<NewsViewItem>();

            // Items are converted in server order. A missing data block or item list still ends in
            // onSuccess, with an empty item list and no cursor assigned.
            if (newsListResponse.data != null && newsListResponse.data.items != null) {
                for (ItemInfo item : newsListResponse.data.items) {
                    newsList.add(NewsItemConverter.fromRemote(item));
                }
                resultInfo.items = newsList;
                resultInfo.cursor = newsListResponse.data.cursor;
            } else {
                resultInfo.items = new ArrayList<NewsViewItem>();
                FileLog.logInfo(logTag, "请求为空");
            }
            // If the listener is null, the converted result is dropped.
            if (ApproveListener != null) {
                ApproveListener.onSuccess(resultInfo);
            }
        }
    }
}
