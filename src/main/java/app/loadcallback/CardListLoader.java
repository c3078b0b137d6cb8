/*
 * Contract for loading one page of cards from a start position; the listener gets banner items,
 * topic items, whether more pages exist and the next start.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.util.List;

public interface CardListLoader {
    void load(int pageStart, CardLoadListener listener);

    enum CardLoadResult {
        SUCCESS, FAIL
    }

    interface CardLoadListener {
        void onLoaded(CardLoadResult result, List<BaseItemInfo> banners, List<TopicInfo> topics, boolean hasNext, int nextStart);
    }
}
