/*
 * Loads search hints and tag categories and delivers them as a NewsTagGroup to a
 * SearchHintCallback. loadSearchHints fills in device info, logs it and sends the request through
 * SharkNetworkManager. SourceListResponse checks both the transport return code and the reply's
 * own retCode. It keeps non-blank names as NewsTag hints and each named category that has entries.
 * Any failed check ends in onFailure with no data.
 */
package app.news.request;

import BELNONOR.NewsTagCategoryItem;
import BELNONOR.NewsTagEntryItem;
import BELNONOR.NewsTagReply;
import BELNONOR.NewsTagRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsTag;
import com.tencent.belnonor.apps.news.object.NewsTagCategory;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.protocol.SearchHintLoader;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import ui.DebugFlags;

import java.util.ArrayList;
import java.util.List;

public class SourceListClient implements SearchHintLoader {

    /**
     * Public instance field used as the log tag; it holds the simple class name.
     */
    public final String tag = SourceListClient.class.getSimpleName();

    @Override
    public void loadSearchHints(SearchHintLoader.SearchHintCallback callback) {
        NewsTagRequest request = new NewsTagRequest();

        request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        // When ConfigFacade.isDebugSwitch() is true, the imei and model come from DebugFlags;
        // otherwise they come from PlatformInfo.
        request.deviceInfo.imei =
                ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugImei() : StringUtil.nullToEmpty(PlatformInfo.getImei());
        request.deviceInfo.model =
                StringUtil.nullToEmpty(ConfigFacade.isDebugSwitch() ? DebugFlags.getDebugModel() : PlatformInfo.getModel()
                        .toLowerCase());

        // Concatenating request.deviceInfo writes its toString output, followed by the imei and
        // model.
        FileLog.logInfo(tag, "mobileInfo : " + request.deviceInfo + "\t" + request.deviceInfo.imei + "\t"
                + request.deviceInfo.model);

        SharkNetworkManager
                .getInstance()
                .sendRequestWithCallback(7101, 0, request,
                        new NewsTagReply(), new SourceListResponse(callback));
    }

    static class SourceListResponse implements ResponseCallback {

        private SearchHintCallback callback;

        public SourceListResponse(SearchHintCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int actionId, int extra, int retCode, int seqNo, PrileLia prileLia) {

            FileLog.logInfo("result", "  seqNo :   " + Integer.toString(actionId) + "  cmdId : "
                    + Integer.toString(extra) + "  retCode : " + Integer.toString(retCode));

            // This is the first of two success checks: transport code and type here, then the
            // reply's own retCode below. Failing either one calls onFailure.
            if (retCode == 0 && prileLia != null && prileLia instanceof NewsTagReply) {
                NewsTagReply reply = (NewsTagReply) prileLia;

                NewsTagGroup tags = new NewsTagGroup();
                List<NewsTag> hints = new ArrayList<>();
                List<NewsTagCategory> categories = new ArrayList<>();

                if (reply.retCode == 0) {

                    // Names that StringUtil.isBlank accepts are dropped, and each remaining name
                    // becomes one NewsTag, in reply order.
                    for (String index : reply.names) {
                        if (!StringUtil.isBlank(index)) {
                            hints.add(new NewsTag(index));
                        }
                    }

                    // A category is kept only if it has a non-blank name and at least one entry.
                    // Its entries become NewsTagEntry key-value pairs in reply order; skipped
                    // categories leave no trace in the result.
                    for (NewsTagCategoryItem categoryItem : reply.categories) {

                        if (!StringUtil.isBlank(categoryItem.name) && categoryItem.entries != null
                                && categoryItem.entries.size() != 0) {
                            List<NewsTagEntry> categoryEnrties = new ArrayList<>();
                            for (NewsTagEntryItem item : categoryItem.entries) {
                                categoryEnrties.add(new NewsTagEntry(item.key, item.value));
                            }
                            categories.add(new NewsTagCategory(categoryItem.name, categoryEnrties));
                        }
                    }

                    // Both lists are assigned even when empty, so the callback never sees null
                    // tags or categories.
                    tags.tags = hints;
                    tags.categories = categories;
                    if (callback != null) {
                        callback.onSuccess(tags);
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
