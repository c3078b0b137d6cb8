/*
 * Backs a screen that manages a list of apps marked as liked. The constructor registers
 * `scanListener` with the shared `ObterelLoadManager`, and `scan` asks that manager to refresh;
 * each partial result is converted to items, tagged with version or download state, and passed to
 * `callback`. `submitMostUse` sends chosen items on a background thread once a guid is available,
 * and on success records them as deleted and removes them from the load manager. `finish` compares
 * the liked packages seen at scan time with the final liked list, stores the add, remove and
 * delete lists in the activity result and, when `confirm` is true, uploads. Call `unregister` when
 * done, because the singleton otherwise keeps a reference to this manager and its activity.
 */
package app.obterel.mostuse;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import executor.BackgroundExecutor;
import app.install3.PackageChecker;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.loader.LoadListener;
import app.obterel.loader.RecoverDataManager;
import app.obterel.loader.ObterelLoadManager;
import app.obterel.request.PackageListUploader;
import app.util3.StringSanitizer;

public class MostUseManager {

    /**
     * May be null; every use below checks it first.
     */
    private ResultCallback callback;

    private Activity activity;

    /**
     * Names of packages that arrived already liked from scans. It is appended on every partial
     * load, and `finish` changes it in place to become the remove list.
     */
    private ArrayList<String> selectedPackages = new ArrayList<>();

    /**
     * Receives the load manager's results. `onLoadSuccess` is empty, so all items arrive through
     * `onLoadPartial`.
     */
    private LoadListener scanListener = new LoadListener() {
        @Override
        public void onLoadSuccess(List<LocalAppInfo> apps) {
            //expect no action!
        }

        @Override
        public void onLoadPartial(List<LocalAppInfo> apps, boolean isNetwork) {
            // Only a non-network result sets the flag, and nothing in this listener sets it back
            // to false except expiry or failure. The flag picks the result code in `finish`.
            if (!isNetwork) {
                isRefreshing = true;
            }
            List<ObterelManageMostUseItem> converted = new ArrayList<>();

            // A null or empty list still reaches the callback, as an empty list.
            if (null != apps && apps.size() > 0) {
                for (LocalAppInfo localAppInfo : apps) {
                    ObterelManageMostUseItem item = toMostUseItem(localAppInfo);
                    converted.add(item);

                    if (item.liked) {
                        selectedPackages.add(item.name);
                    }

                    if (PackageChecker.isPackageInstalled(AppContext.context, item.name)) {
                        // `iconUrl` holds the version name (see `toMostUseItem`), so installed
                        // apps show the version label followed by the version.
                        item.tagTwo = AppContext.context.getString(R.string.obterel_version) + item.iconUrl;
                    } else {
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                        // `WAITING`, `RUNNING` and `START` count as downloading. Every other
                        // status, including finished or failed, is labelled as needing recovery.
                        if (downloadInfo.status == DownloadStatus.WAITING || downloadInfo.status == DownloadStatus.RUNNING || downloadInfo.status == DownloadStatus.START) {
                            item.tagTwo = AppContext.context.getString(R.string.obterel_manage_most_downloading);
                        } else {
                            item.tagTwo = AppContext.context.getString(R.string.obterel_manage_most_need_to_recover);
                        }

                        // These fields are filled from the download task only when `language` is
                        // empty and the task has a URL, so values already present are kept.
                        if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(downloadInfo.url)) {
                            item.language = downloadInfo.url;
                            item.screenshotUrl = downloadInfo.md5;
                        }
                    }
                }
            }

            if (null != callback) {
                callback.onAppsScanned(converted, isNetwork);
            }
        }

        // An expired login key ends the scan the same way as completion, not as an error.
        @Override
        public void onLoginKeyExpire() {
            isRefreshing = false;
            if (null != callback) {
                callback.onScanDone();
            }
        }

        @Override
        public void onLoadFail() {
            isRefreshing = false;
            if (null != callback) {
                callback.onScanError();
            }
        }
    };

    private boolean isRefreshing;

    /**
     * Grows with every successful submit and is never cleared here; `finish` reports every name it
     * holds.
     */
    private List<ObterelManageMostUseItem> deletedItems = new ArrayList<>();
    /**
     * Replaced on each submit. The async result reads this field when it arrives, not a copy, so
     * it reflects the latest submit.
     */
    private List<ObterelManageMostUseItem> mostUseItems = new ArrayList<>();

    public MostUseManager(ResultCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        ObterelLoadManager.getInstance().addExtraListener(scanListener);
    }

    public void unregister() {
        ObterelLoadManager.getInstance().removeListener(scanListener);
    }

    public void scan() {
        ObterelLoadManager.getInstance().refresh();
    }

    /**
     * Turns each item back into a `LocalAppInfo`, the reverse of the field mapping in
     * `toMostUseItem`. The result code from `countLocalApps` selects the outcome: -1 means failed,
     * 0 means success, and any other value means error. Callbacks are invoked from inside `onGuid`
     * and are not posted to another thread here.
     */
    public void submitMostUse(List<ObterelManageMostUseItem> items) {
        mostUseItems.clear();
        mostUseItems.addAll(items);

        final List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
        for (ObterelManageMostUseItem item : items) {
            LocalAppInfo localApp = new LocalAppInfo();
            localApp.setPackageName(item.name);
            localApp.setVersionName(item.iconUrl);
            localApp.setInstallType(item.installType);
            localApp.setDescription(item.description);
            apps.add(localApp);
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        int result = ObterelProtocolManager.countLocalApps(guid, apps);
                        if (result == -1) {
                            if (null != callback) {
                                callback.onSubmitFailed();
                            }
                        } else if (result == 0) {
                            // With a null callback the whole success branch is skipped, including
                            // recording deleted items and removing them from the load manager.
                            if (null != callback) {
                                deletedItems.addAll(mostUseItems);
                                callback.onItemsAdded(mostUseItems);
                                List<String> deleteList = new ArrayList<>();
                                for (ObterelManageMostUseItem obterelManageMostUseItem : mostUseItems) {
                                    deleteList.add(obterelManageMostUseItem.name);
                                }
                                ObterelLoadManager.getInstance().removeItems(deleteList);
                            }
                        } else {
                            if (null != callback) {
                                callback.onSubmitError();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A null list is treated as empty, so nothing is marked liked at the end.
     */
    public void finish(boolean confirm, List<ObterelManageMostUseItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        ArrayList<String> uploadList = new ArrayList<>();
        for (ObterelManageMostUseItem mostUseItem : items) {
            if (mostUseItem.liked) {
                uploadList.add(mostUseItem.name);
            }
        }

        Intent intent = new Intent();

        // Deleted package names go both to `RecoverDataManager` and into the result intent.
        if (deletedItems != null && deletedItems.size() > 0) {
            ArrayList<String> deleteList = new ArrayList<>();
            for (ObterelManageMostUseItem obterelManageMostUseItem : deletedItems) {
                deleteList.add(obterelManageMostUseItem.name);
            }
            RecoverDataManager.getInstance().removeInstalledApps(deleteList);

            intent.putStringArrayListExtra("DEL_PACKAGE_NAME_LIST", deleteList);
        }

        //上传前需要取差集
        selectedPackages.removeAll(uploadList);
        uploadList.removeAll(selectedPackages);

        intent.putStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_ADD_LIST", uploadList);
        // `selectedPackages` now holds packages liked at scan time but absent from the final liked
        // list. For example, scanned {A, B} and final {B, C} leave {A}.
        intent.putStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_DEL_LIST", selectedPackages);

        // `RESULT_OK` is set only if a local (non-network) partial load arrived and no failure or
        // expiry came after it. The intent is attached whichever code is chosen.
        if (isRefreshing) {
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED, intent);
        }

        // The upload and the load-manager release happen only on confirm, while the result intent
        // above is set either way.
        if (confirm) {
            PackageListUploader.upload(uploadList);
            ObterelLoadManager.getInstance().release();
        }
    }

    /**
     * Field names do not match their contents: `packageName` gets the app name, `name` the package
     * name, and `iconUrl` the version name. The key is built as package name + version + ".apk"
     * and then sanitized; for example "com.x" and "1.2" give `sanitizeName("com.x1.2.apk")`. That
     * key is later used to look up download status.
     */
    private ObterelManageMostUseItem toMostUseItem(LocalAppInfo localApp) {
        ObterelManageMostUseItem mostUseItem = new ObterelManageMostUseItem();
        mostUseItem.packageName = localApp.getAppName();
        mostUseItem.name = localApp.getPackageName();
        mostUseItem.installType = localApp.getInstallType();
        mostUseItem.iconUrl = localApp.getVersionName();
        mostUseItem.summary = localApp.getSummary();
        mostUseItem.liked = localApp.getFavorite();
        mostUseItem.description = localApp.getDescription();
        mostUseItem.uniqueKey = StringSanitizer.sanitizeName(localApp.getPackageName() + localApp.getVersionName() + ".apk");
        return mostUseItem;
    }

    /**
     * Implemented by the screen. Scan results come through `onAppsScanned`, expiry through
     * `onScanDone` and load failure through `onScanError`. Submit results map to `onItemsAdded`
     * (code 0), `onSubmitFailed` (-1) and `onSubmitError` (any other code).
     */
    public interface ResultCallback {
        void onScanDone();

        void onItemsAdded(List<ObterelManageMostUseItem> items);

        void onAppsScanned(List<ObterelManageMostUseItem> items, boolean isNetwork);

        void onScanError();

        void onSubmitFailed();

        void onSubmitError();
    }
}
