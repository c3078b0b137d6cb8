package recommend.callback;

import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;

import java.util.List;

/**
 * The friend recommend page's operations (FriendAppRecommendActivity's FriendRecommendCallback):
 * its fragments load the apps through it, and their adapters hand it a tap on an app's button.
 */
public interface RecommendCallback {

    /**
     * Receives the loaded apps on the main thread.
     */
    interface DataLoadListener {
        void onDataLoaded(List<RecommendAppEntry> entries);
    }

    /**
     * Loads the page's apps from index start on and hands them to listener on the main thread.
     */
    void loadData(DataLoadListener listener, int start);

    /**
     * Does what the app's button shows: download, pause, continue, install or open.
     */
    void onEntryClick(RecommendAppEntry entry);
}
