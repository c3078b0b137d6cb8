/*
 * Fetches a list of extra entries for the news portal and turns them into NewsExtraInfo objects
 * for a NewsListCallback. loadNewsList builds device info through ObterelRequestBuilder, overrides
 * the model and imei, and sends the request through SharkNetworkManager. PortalTabsResponse copies
 * each ExtraItem and parses its two sort strings as colors before reporting success. It reports
 * failure when the return code is nonzero or the reply is missing or of the wrong type.
 */
package app.news.request;

import BELNONOR.ExtraItem;
import BELNONOR.ExtraListReply;
import BELNONOR.ExtraListRequest;

import android.graphics.Color;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsExtraInfo;
import com.tencent.belnonor.apps.news.protocol.NewsListLoader;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import ui.DebugFlags;

import java.util.ArrayList;
import java.util.List;

public class PortalTabsClient implements NewsListLoader {

    @Override
    public void loadNewsList(NewsListLoader.NewsListCallback listener) {
        ExtraListRequest request = new ExtraListRequest();

        // buildDeviceInfo runs first so that the model and imei assigned below replace the values
        // it filled in.
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        // When ConfigFacade.isDebugSwitch() is true the model and imei come from DebugFlags instead of
        // the device; the model is lowercased either way.
        request.deviceInfo.model =
                StringUtil.nullToEmpty(ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugModel() : PlatformInfo.getModel()).toLowerCase();
        // Unlike the model, the imei is not lowercased.
        request.deviceInfo.imei =
                ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugImei() : StringUtil.nullToEmpty(PlatformInfo.getImei());
        SharkNetworkManager
                .getInstance()
                .sendRequestWithCallback(7091, 0, request,
                        new ExtraListReply(), new PortalTabsResponse(listener));
    }

    /**
     * Turns an ExtraListReply into a list of NewsExtraInfo, one per item and in reply order.
     */
    static class PortalTabsResponse implements ResponseCallback {

        private NewsListCallback callback;

        public PortalTabsResponse(NewsListCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int actionId, int extraCode, int retCode, int seqNo, PrileLia prileLia) {
            if (retCode == 0 && prileLia != null && prileLia instanceof ExtraListReply) {
                List<NewsExtraInfo> tips = new ArrayList<>();

                ExtraListReply reply = (ExtraListReply) prileLia;

                // A null item list gives onSuccess an empty list rather than a failure.
                if (reply.items != null) {
                    for (ExtraItem item : reply.items) {
                        NewsExtraInfo extra = new NewsExtraInfo();

                        // These five fields are assigned without checks, so null values pass
                        // through unchanged.
                        extra.value = item.value;
                        extra.desc = item.desc;
                        extra.name = item.name;
                        extra.link = item.link;
                        extra.checked = item.checked;

                        // Both strings must be present for either to be set. Each is parsed as a
                        // color, so "#FF0000" becomes 0xFFFF0000; if Color.parseColor rejects
                        // either string, neither is set.
                        if (!TextUtils.isEmpty(item.sortWeight) && !TextUtils.isEmpty(item.sortOrder)) {
                            try {
                                int weight = Color.parseColor(item.sortWeight);
                                int order = Color.parseColor(item.sortOrder);
                                extra.sortWeight = weight;
                                extra.sortOrder = order;
                            } catch (IllegalArgumentException e) {
                                // leave both unset
                            }
                        }

                        tips.add(extra);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(tips);
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

}
