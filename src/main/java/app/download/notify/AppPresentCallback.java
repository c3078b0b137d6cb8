package app.download.notify;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * Keeps the presents that come with recommended downloads (implemented by
 * obterel.sync.AppPackageSyncer): stores them, matches them with the running downloads and
 * records when a present is given, updated or cancelled.
 */
public interface AppPresentCallback {

    /** Stores the presents of newly started downloads. */
    void onItemsLoaded(List<PresentItem> loadedItems);

    /**
     * Fills resultItems with the visible downloads and filteredItems with the stored presents that
     * are still valid, each present taking over its matching download.
     */
    void onItemsFiltered(List<DownloadItem> resultItems, List<PresentItem> filteredItems);

    void notifyPresent(String pkg, String version, int versionCode);

    void notifyPresentUpdate(String pkg, String version, int versionCode);

    void notifyPresentCancel(String pkg, String version, int versionCode);
}
