/*
 * Builds the new-game list from recommended apps and relays download-center events to one
 * GameNewListener. start asks the RecommendLoader for apps, and recommendListener passes them to
 * buildGameList. buildGameList converts each RcmAppInfo with toGameNewItem, marks installed
 * packages as INSTALL_SUCCESS, adds download-task details for the rest, and hands the finished
 * list to the listener. The constructor registers downloadListener with the DownloadCenter
 * singleton, so destroy must run to unregister it; detach only clears the listener, and every
 * forwarding method then does nothing. addDownloads and cancelDownloads go straight to
 * DownloadCenter.
 */
package app.gamelist;

import android.text.TextUtils;

import app.AppContext;
import app.loadcallback.RecommendLoader;
import app.loaderimpl.RecommendLoaderImpl;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;

import com.tencent.belnonor.apps.gamereservate.ui.object.GameNewItem;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 软盒新游戏管理类
 */
public class GameNewManager {

    /**
     * Source of recommended apps, created in the constructor as a RecommendLoaderImpl and used
     * only by start.
     */
    private RecommendLoader recommendQuery;
    /**
     * Receiver of every result; it is null after detach or destroy, and every call to it is
     * guarded by a null check.
     */
    private GameNewListener listener;

    public interface GameNewListener {

        /**
         * 完成获取游戏列表
         *
         * @param newItems
         */
        void onGameListLoaded(List<GameNewItem> newItems);

        /**
         * @see DownloadCallback#onError(String, int, String)
         */
        void onDownloadFailed(String pkgId, int errorCode, String errorMsg);

        /**
         * @see DownloadCallback#onDownloadStarted(String)
         */
        void onDownloadStarted(String pkgId);

        /**
         * @see DownloadCallback#onDownloadProgress(String, int, long)
         */
        void onDownloadProgress(String pkgId, int percent, long speed);

        /**
         * @see DownloadCallback#onInstalled(String, String)
         */
        void onDownloadSucceeded(String pkgId, String filePath);

        /**
         * @see DownloadCallback#onPausedChanged(String, boolean)
         */
        void onDownloadStateChanged(String pkgId, boolean isPause);

        /**
         * @see DownloadCallback#onRecordUpdated(String, String, String)
         */
        void onDownloadInfoUpdated(String pkgId, String version, String size);

        /**
         * @see DownloadCallback#onPackagesChecked(List)
         */
        void onDownloadsRemoved(List<String> pkgIds);

        /**
         * @see DownloadCallback#onCancelled(String)
         */
        void onDownloadCanceled(String pkgId);

        void onFailed();
    }

    /**
     * Connects the loader to this manager: loaded apps go to buildGameList and a failure goes to
     * onRecommendFailed. Both paths end in a listener call only if a listener is still attached.
     */
    private RecommendLoader.RecommendCallback recommendListener = new RecommendLoader.RecommendCallback() {

        @Override
        public void onAppsLoaded(List<RcmAppInfo> newItems) {
            buildGameList(newItems);
        }

        @Override
        public void onFail() {
            onRecommendFailed();
        }

    };

    /**
     * Registered with DownloadCenter in the constructor. It forwards download events to the
     * listener with their arguments unchanged, and ignores onItemsLoaded, onDownloadsChanged,
     * onRefresh and onRemoved.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onDownloadStarted(String pkgId) {
            if (listener != null) {
                listener.onDownloadStarted(pkgId);
            }
        }

        @Override
        public void onProgress(String pkgId, int percentage, long size) {
            if (listener != null) {
                listener.onDownloadProgress(pkgId, percentage, size);
            }
        }

        @Override
        public void onInstalled(String pkgId, String filePath) {
            if (listener != null) {
                listener.onDownloadSucceeded(pkgId, filePath);
            }
        }

        @Override
        public void onError(String pkgId, int status, String errorMessage) {
            if (listener != null) {
                listener.onDownloadFailed(pkgId, status, errorMessage);
            }
        }

        @Override
        public void onRecordUpdated(String pkgId, String version, String size) {
            if (listener != null) {
                listener.onDownloadInfoUpdated(pkgId, version, size);
            }
        }

        @Override
        public void onPausedChanged(String pkgId, boolean isPause) {
            if (listener != null) {
                listener.onDownloadStateChanged(pkgId, isPause);
            }
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> items) {
        }

        @Override
        public void onDownloadsChanged() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onPackagesChecked(List<String> pkgIds) {
            if (listener != null) {
                listener.onDownloadsRemoved(pkgIds);
            }
        }

        @Override
        public void onCancelled(String pkgId) {
            if (listener != null) {
                listener.onDownloadCanceled(pkgId);
            }
        }

        @Override
        public void onRemoved(String packageName) {
        }
    };

    /**
     * Registration happens right away, so download events can reach the listener before start is
     * ever called. The caller must pair this with destroy.
     */
    public GameNewManager(GameNewListener listener) {
        this.listener = listener;
        this.recommendQuery = new RecommendLoaderImpl();
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    /**
     * 解除监听器
     */
    public void detach() {
        // Only the listener is dropped; downloadListener stays registered with DownloadCenter
        // until destroy runs.
        this.listener = null;
    }

    /**
     * 析构
     */
    public void destroy() {
        detach();
        // Removes the same instance added in the constructor; calling detach first means no event
        // reaches the old listener during removal.
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * 拉取游戏列表
     */
    public void start() {
        // The answer comes back through recommendListener, which leads either to buildGameList or
        // to onRecommendFailed.
        recommendQuery.load(recommendListener);
    }

    /**
     * Turns the recommended apps into display items. A null or empty list still reaches the
     * listener, as an empty list, not as onFailed.
     */
    private void buildGameList(List<RcmAppInfo> appModels) {

        // The installed apps are scanned once per build and reused for every item. The five flags
        // are passed unchanged, and GameReservateManager uses the same set.
        List<LocalAppInfo> installedApps = new LocalAppScanner(AppContext.context).getAppList(false,false,true,false,
                false);
        List<GameNewItem> newItems = new ArrayList<GameNewItem>();
        if (appModels != null && appModels.size() > 0) {
            GameNewItem newItem = null;
            DownloadInfo downloadInfo;
            for (RcmAppInfo appModel : appModels) {
                // toGameNewItem has already copied savePath, downloadMode and rank from the task
                // status. The not-installed branch below reads the status again and also adds the
                // link fallback, the attempt count and the downloaded size.
                newItem = toGameNewItem(appModel);

                // The probe carries only the package name, so whether an app counts as installed
                // depends on how LocalAppInfo.equals compares entries.
                LocalAppInfo installInfo = new LocalAppInfo();
                installInfo.setPackageName(newItem.packageName);
                if (!installedApps.contains(installInfo)) {
                    // The lookup uses uniqueKey, which is the sanitized package name plus version
                    // plus ".apk", so another version of the same package is a separate task.
                    downloadInfo = DownloadCenter.getInstance().getTaskStatus(newItem.uniqueKey);
                    newItem.savePath = downloadInfo.savePath;
                    newItem.downloadMode = downloadInfo.status;
                    newItem.rank = downloadInfo.progress;
                    // 暂停原因为 3 时显示为等待 WiFi
                    if (downloadInfo.status == DownloadStatus.PAUSE && downloadInfo.progress == 3) {
                        newItem.downloadMode = DownloadStatus.WIFI_WAITING;
                    }
                    // The record's link and md5 are used together, and only when the app model
                    // gave no download link.
                    if (TextUtils.isEmpty(newItem.extraOne) && !TextUtils.isEmpty(downloadInfo.url)) {
                        newItem.extraOne = downloadInfo.url;
                        newItem.md5 = downloadInfo.md5;
                    }

                    newItem.downloadCount = downloadInfo.attempts;
                    newItem.downloadedSize = downloadInfo.sizeBytes;
                } else {
                    // An installed package is shown as INSTALL_SUCCESS whatever its task says,
                    // which replaces the mode that toGameNewItem copied.
                    newItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                }

                newItems.add(newItem);
            }
        }

        // This runs for an empty or null input as well, so a successful load always ends in
        // onGameListLoaded.
        if (listener != null) {
            listener.onGameListLoaded(newItems);
        }

    }

    /**
     * This is reached only from the loader's onFail. An empty result goes through buildGameList
     * instead.
     */
    private void onRecommendFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * 添加下载包
     *
     * @param items
     */
    public void addDownloads(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {
        // A null or empty list returns without touching DownloadCenter.
        if (items == null || items.size() == 0) {
            return;
        }
        // StorageUnavailableException and InsufficientSpaceException reach the caller as the same
        // types. Any other exception is printed and swallowed, so the method returns normally.
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(items);
        } catch (StorageUnavailableException e) {
            throw new StorageUnavailableException();

        } catch (InsufficientSpaceException e) {
            throw new InsufficientSpaceException();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消下载
     *
     * @param pkgIds
     */
    public void cancelDownloads(List<String> pkgIds) {
        // Passes null as the first argument and the given ids to DownloadCenter.pauseTasks. A null
        // or empty id list is not checked here.
        DownloadCenter.getInstance().pauseTasks(null, pkgIds);
    }


    /**
     * @param base
     * @return
     */
    public GameNewItem toGameNewItem(BaseItemInfo base) {

        // Copies the app model's fields onto a new item, then reads the download task state keyed
        // by the uniqueKey it has just built.
        GameNewItem gameItem = new GameNewItem();
        DownloadInfo downloadInfo;

        // Every item built here is marked as a new game with hasUpdate true. GameReservateManager
        // instead derives hasUpdate from versionCode.
        gameItem.isNewGame = true;

        // base must be an RcmAppInfo; any other BaseItemInfo subtype makes this cast throw
        // ClassCastException.
        RcmAppInfo appModel = (RcmAppInfo) base;
        gameItem.signature = appModel.certSignature;
        // Permissions are joined with commas, so ["A", "B"] becomes "A,B"; a null list stays null.
        gameItem.permissions = appModel.permissions == null ? null : TextUtils.join(",", appModel.permissions);
        gameItem.shortDescription = appModel.summary;
        gameItem.title = appModel.title;
        gameItem.sizeBytes = appModel.fileSize;
        gameItem.versionName = appModel.versionName;
        gameItem.packageName = appModel.packageName;
        // This 0 is kept when md5 is null or not a decimal int. For example, "9f3a" throws
        // NumberFormatException, which is printed and ignored.
        gameItem.md5Value = 0;
        try {
            gameItem.md5Value = Integer.parseInt(appModel.md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gameItem.hasUpdate = true;
        gameItem.channel = appModel.channel;
        gameItem.summary = appModel.summary;
        gameItem.extraOne = appModel.apkUrl;
        // For example, package "com.demo.game" with version "2.1" gives "com.demo.game2.1.apk"
        // before sanitizing. DownloadCenter tasks are looked up by this key.
        gameItem.uniqueKey = StringSanitizer.sanitizeName(appModel.packageName + appModel.versionName + ".apk");
        gameItem.name = appModel.appName;
        gameItem.detailUrl = appModel.detailUrl;
        gameItem.description = appModel.description;
        gameItem.updateTime = appModel.updateTime;
        gameItem.softCategory = appModel.category;

        gameItem.gameType = appModel.appType;

        // Must come after uniqueKey is set, because the task is looked up by it.
        downloadInfo = DownloadCenter.getInstance().getTaskStatus(gameItem.uniqueKey);
        gameItem.savePath = downloadInfo.savePath;
        gameItem.downloadMode = downloadInfo.status;
        gameItem.rank = downloadInfo.progress;
        // 暂停原因为 3 时显示为等待 WiFi
        if (downloadInfo.status == DownloadStatus.PAUSE && downloadInfo.progress == 3) {
            gameItem.downloadMode = DownloadStatus.WIFI_WAITING;
        }

        // Screenshots are optional. The first URL goes into title and the second into iconUrl2,
        // each only when the list is long enough, so a one-element list sets only title.
        if (appModel.screenshotUrls != null && appModel.screenshotUrls.size() >= 1) {
            gameItem.title = appModel.screenshotUrls.get(0);
        }
        if (appModel.screenshotUrls != null && appModel.screenshotUrls.size() >= 2) {
            gameItem.iconUrl2 = appModel.screenshotUrls.get(1);
        }
        gameItem.releaseDate = appModel.subtitle;
        // summary2 (the description line) comes from summary here, not from shortDescription.
        gameItem.summary2 = appModel.summary;

        // Downloads started from this item are tagged with the NEW_GAME scene.
        gameItem.downloadSource = DownloadScene.NEW_GAME;

        gameItem.tagTwo = appModel.tagText;

        gameItem.tagOne = appModel.tag;

        return gameItem;
    }
}
