package topic.loader;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.download.helper.DownloadItemConverter;
import app.obterel.convert.SoftItemConverter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import recommend.data.RecommendDataManager;
import topic.model.SoftTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下联盟的应用分类加载：拉取各分类（含推荐栏）并把选中的应用加入下载
 *
 * Loads the offline-alliance app categories through RecommendDataManager (one config batch per
 * category; in offline mode the recommend column is batch 5000121) and queues apps for download
 * to the storage card.
 */
public class TopicLoader {

    private static final String TAG = "TopicLoader";

    /**
     * Called on the thread that receives the response.
     */
    public interface Listener {
        void onTopicsLoaded(List<SoftTopic> topics);

        void onLoadFailed();
    }

    private final Listener listener;

    public TopicLoader(Listener listener) {
        this.listener = listener;
    }

    public void loadTopics() {
        new RecommendDataManager().fetchRecommend(new RecommendDataManager.RecommendResultListener() {
            @Override
            public void onSuccess(List<ConfigFileBatch> list) {
                if (listener != null) {
                    listener.onTopicsLoaded(toTopics(list));
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        });
    }

    /**
     * One topic per batch: its title, the batch id (batchTime) as timestamp and the apps the
     * converter accepts. A null batch list gives null.
     */
    private static List<SoftTopic> toTopics(List<ConfigFileBatch> batches) {
        if (batches == null) {
            return null;
        }
        List<SoftTopic> topics = new ArrayList<>();
        for (ConfigFileBatch batch : batches) {
            if (batch == null) {
                continue;
            }
            SoftTopic topic = new SoftTopic();
            topic.timestamp = batch.batchTime;
            if (batch.batchStatus != null) {
                topic.title = batch.batchStatus.title;
            }
            topic.softItems = new ArrayList<>();
            if (batch.batchItems != null) {
                for (ConfigFileResponse response : batch.batchItems) {
                    RcmAppInfo appInfo = SoftItemConverter.toRcmAppInfo(response);
                    if (appInfo == null) {
                        continue;
                    }
                    topic.softItems.add(SoftItemConverter.toSoftItem(appInfo));
                }
            }
            topics.add(topic);
        }
        return topics;
    }

    /**
     * Queues the apps for download in list order. Returns false when nothing is given or the
     * storage is missing or full.
     */
    public boolean saveToSdCard(List<SoftItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        List<DownloadItem> downloadItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            downloadItems.add(DownloadItemConverter.toDownloadItem(items.get(i),
                    ObterelEntryScene.OFFLINE_ALLIANCE, true, i));
        }
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
            return true;
        } catch (StorageUnavailableException e) {
            FileLog.logError(TAG, "saveToSdCard no storage");
        } catch (InsufficientSpaceException e) {
            FileLog.logError(TAG, "saveToSdCard not enough space");
        }
        return false;
    }
}
