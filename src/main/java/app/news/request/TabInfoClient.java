/*
 * Fetches a ContentDetailReply and hands its display fields to a NewsDetailCallback as a
 * NewsFlagInfo. loadNewsDetail fills in device info and sends the request through
 * SharkNetworkManager. TabInfoResponse copies the enabled flag, hint, icon URL, label and jump URL
 * only when both the transport return code and the reply's own retCode are zero, and reports
 * failure otherwise.
 */
package app.news.request;

import BELNONOR.ContentDetailReply;
import BELNONOR.ContentDetailRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsFlagInfo;
import com.tencent.belnonor.apps.news.protocol.NewsDetailLoader;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import ui.DebugFlags;

/**
 * 获取某一栏目的更新信息
 *
 */
public class TabInfoClient implements NewsDetailLoader {

    @Override
    public void loadNewsDetail(NewsDetailCallback listener) {
        ContentDetailRequest request= new ContentDetailRequest();

        // Device info is built first, then its imei and model are replaced with debug or platform
        // values; the model is lowercased after nullToEmpty in either case.
        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        request.deviceInfo.imei =
                ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugImei() : StringUtil.nullToEmpty(PlatformInfo.getImei());
        request.deviceInfo.model =
                StringUtil.nullToEmpty(ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugModel() : PlatformInfo.getModel())
                        .toLowerCase();

        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7092, 0, request,
                        new ContentDetailReply(), new TabInfoResponse(listener));
    }

    static class TabInfoResponse implements ResponseCallback {

        private NewsDetailCallback callback;

        TabInfoResponse(NewsDetailCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int actionId, int extra, int retCode, int seqNo, PrileLia prileLia) {
            // Success needs a zero transport code, a ContentDetailReply and a zero reply retCode;
            // each failed check calls onFailure with no data.
            if (retCode == 0 && prileLia != null && prileLia instanceof ContentDetailReply) {
                ContentDetailReply reply = (ContentDetailReply) prileLia;

                NewsFlagInfo flag = new NewsFlagInfo();

                if (reply.retCode == 0) {
                    // Fields are assigned one to one with no defaults, so null reply strings stay
                    // null in the NewsFlagInfo.
                    flag.enabled = reply.enabled;
                    flag.hint = reply.hint;
                    flag.iconUrl = reply.iconUrl;
                    flag.label = reply.label;
                    flag.jumpUrl = reply.jumpUrl;

                    if (callback != null) {
                        callback.onSuccess(flag);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

}
