/*
 * Requests one fixed topic through TopicBatchProtocol and hands a single item to an ItemCallback.
 * loadRecommend starts the request with this loader as the protocol's listener. onResult passes on
 * only the first item and makes no call for a null or empty result, while onError calls back with
 * null.
 */
package app.gamelist;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class GameRecommendLoader implements TopicBatchProtocol.TopicBatchListener {

    /**
     * Null when the constructor got null; results are then only logged.
     */
    private ItemCallback callback;

    public interface ItemCallback {

        void onItemLoaded(BaseItemInfo item);
    }

    public GameRecommendLoader(ItemCallback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
    }

    public void loadRecommend() {

        //传入一个名为”5000076“的topic；
        List<String> topicIDs = new ArrayList<String>();
        topicIDs.add("5000076");
        TopicBatchProtocol topicProtocol = new TopicBatchProtocol(this);
        topicProtocol.requestTopicBatch(topicIDs);
    }

    public final static String TAG = "a";

    @Override
    public void onResult(List<BaseItemInfo> items) {
        FileLog.logInfo(TAG, "resultSuccess");
        if (callback != null) {
            if (items != null && items.size() > 0) {
                // Any items after the first are dropped.
                callback.onItemLoaded(items.get(0));
            }
        }
    }

    @Override
    public void onError() {
        FileLog.logInfo(TAG, "resultFail");
        if (callback != null) {
            callback.onItemLoaded(null);
        }

    }
}
