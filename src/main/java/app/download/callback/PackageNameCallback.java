/*
 * Notified with lists of package names installed or removed, and with the download items that were
 * checked.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * Callback interface for package-related operations
 */
public interface PackageNameCallback {

    void onPackagesInstalled(List<String> newlyInstalledPackages);

    void onItemsChecked(List<DownloadItem> downloadingItems);

    void onPackagesRemoved(List<String> removedPackages);
}
