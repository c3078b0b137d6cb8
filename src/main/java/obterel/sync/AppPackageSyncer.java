/*
 * Keeps the stored package records in step with the download list. onItemsLoaded adds records that
 * are not stored yet. onItemsFiltered checks each stored record against the visible download
 * tasks: the record is paired with its running task, shown as installed, or deleted once expired.
 * Tasks paired with a record go only into filteredItems, and the other tasks go into resultItems.
 * The notify methods either stamp the install time or delete a record.
 */
package obterel.sync;

import android.content.ContentValues;

import app.AppContext;
import app.download.notify.AppPresentCallback;
import app.download.notify.PresentItem;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.common.software.LocalAppScanner;

import java.util.ArrayList;
import java.util.List;

import obterel.store.AppPackageDb;

public class AppPackageSyncer implements AppPresentCallback {

	private static final String TAG = "a";
	private AppPackageDb appDb = null;

	public AppPackageSyncer() {
		appDb = new AppPackageDb(AppContext.context);
	}

	@Override
	public void onItemsLoaded(List<PresentItem> loadedItems) {
		if (loadedItems != null && loadedItems.size() > 0) {
			for (PresentItem item : loadedItems) {
				List<PresentItem> items = appDb.queryByPackage(item.item.packageName, item.item.pageTitle,
						String.valueOf(item.item.versionCode));
				// Duplicates are skipped by the triple of package name, page title (stored as
				// version name) and version code.
				if (items == null || items.size() == 0)
					appDb.insert(item);
			}
		}
	}

	@Override
	public void onItemsFiltered(List<DownloadItem> resultItems, List<PresentItem> filteredItems) {
		List<DownloadItem> downloadings = DownloadCenter.getInstance().getVisibleTasks();
		List<PresentItem> presentItemLogs = appDb.queryAll();
		// With nothing stored, or a query that failed, every visible task is passed through
		// unchanged.
		if (presentItemLogs == null || presentItemLogs.size() == 0) {
			resultItems.addAll(downloadings);
			return;
		} else {
			List<DownloadItem> removeItems = new ArrayList<DownloadItem>();
			boolean isMatch = false;
			LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
			for (PresentItem app1 : presentItemLogs) {
				// isMatch stays true only when no visible task has the same triple.
				isMatch = true;
				for (DownloadItem app2 : downloadings) {
					if (app2.packageName.equals(app1.item.packageName)
							&& app2.pageTitle.equals(app1.item.pageTitle) && app2.versionCode == app1.item.versionCode) {
						isMatch = false;
						// The record takes the live task object, so filteredItems holds the
						// download center's own item.
						app1.item = app2;
						filteredItems.add(app1);
						removeItems.add(app2);
						break;
					}
				}
				// a logged item without a running task stays only inside its time window,
				// within three days of install and while the package is still installed
				if (isMatch
						&& (app1.downloadedBytes > System.currentTimeMillis() || System.currentTimeMillis() > app1.totalBytes 
						|| System.currentTimeMillis() - app1.timestamp >= 3 * 24 * 60 * 60 * 1000
						|| !scanner.isPackageInstalled(app1.item.packageName))) {
					// Here downloadedBytes and totalBytes act as window start and end in
					// milliseconds. E.g. an install time four days old is 345,600,000 ms ago,
					// which reaches the 259,200,000 ms limit, so the record is deleted.
					notifyPresentCancel(app1.item.packageName, app1.item.pageTitle, app1.item.versionCode);
				} else if (isMatch) {
					app1.item.status = DownloadStatus.INSTALL_SUCCESS;
					filteredItems.add(app1);
				}
			}
			// Paired tasks are removed so that they appear only in filteredItems.
			downloadings.removeAll(removeItems);
			resultItems.addAll(downloadings);
			return;
		}
	}

	@Override
	public void notifyPresent(String pkg, String version, int versionCode) {
		// Starts the three-day window by setting INSTALLTIME to now on the matching record.
		ContentValues values = new ContentValues();
		values.put("INSTALLTIME", Long.valueOf(System.currentTimeMillis()));
		appDb.update(pkg, version, versionCode, values);
	}

	@Override
	public void notifyPresentUpdate(String pkg, String version, int versionCode) {
		// An update and a cancel both delete the record outright.
		appDb.delete(pkg, version, versionCode);
	}

	@Override
	public void notifyPresentCancel(String pkg, String version, int versionCode) {
		appDb.delete(pkg, version, versionCode);
	}

}
