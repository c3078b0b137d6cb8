/*
 * Loads recommendations from one topic batch. setCallback reports a count and, on the background
 * executor, requests a single fixed topic id. requestListener then gathers the apps inside each
 * returned TopicInfo. No load state is kept, so every setCallback sends a fresh request and each
 * reply appends to the same appList.
 */
package app.recommend;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;

public class TopicRecommendLoader implements RecommendSource {
    private RecommendCallback callback;
    private ArrayList<BaseItemInfo> topicList = new ArrayList<>();
    private ArrayList<BaseItemInfo> appList = new ArrayList<>();

    @Override
    public void setCallback(RecommendCallback callback) {
        SoftUseUploadController.reportCount(34784, false);
        this.callback = callback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<String>();
                ids.add("5000120");
                // A new protocol object is made for each request, and all of them report to
                // requestListener.
                new TopicBatchProtocol(requestListener).requestTopicBatch(ids);
            }
        });
    }

    @Override
    public void cancel() {

    }

    private TopicBatchProtocol.TopicBatchListener requestListener = new TopicBatchProtocol.TopicBatchListener() {
        @Override
        public void onResult(List<BaseItemInfo> baseItems) {
            SoftUseUploadController.reportCount(34561, false);
            if (baseItems != null) {
                for (BaseItemInfo baseItem : baseItems) {
                    if (baseItem instanceof TopicInfo) {
                        TopicInfo topicInfo = (TopicInfo) baseItem;
                        if (topicInfo.apps != null && topicInfo.apps.size() > 0) {
                            for (RcmAppInfo appInfo : topicInfo.apps) {
                                appList.add(appInfo);
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onLoaded(topicList, appList);
            }
        }

        @Override
        public void onError() {
            SoftUseUploadController.reportCount(34562, false);
            if (callback != null) {
                callback.onFail();
            }
        }
    };
}
