package app.tallemex;

import android.text.TextUtils;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;
import executor.BackgroundExecutor;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.protocol.RecommendProtocol;
import com.tencent.belnonor.apps.obterel.protocol.TalleMexProtocol;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.tallemex.ui.TalleMexSoftItem;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 机型推荐的数据管理类：拉取专题列表，转发下载中心的下载事件
 *
 * Loads the model recommendation topics through TalleMexProtocol (the installed apps are sent
 * with the request) and forwards the download center's events for the items to the callback.
 * Callbacks come on worker threads; the screens move them to the UI thread themselves.
 */
public class TalleMexManager {

    /**
     * What the model recommendation screens are told: the load result and the download events,
     * keyed by the download task name (the item's uniqueKey).
     */
    public interface Callback {
        /**
         * @param topics  the topics of the reply, in server order; never null
         * @param message the reply's message (the model name the screen shows; may be empty)
         */
        void onDataLoaded(List<TopicInfo> topics, String message);

        /**
         * The server refused the request because the login key has expired.
         */
        void onNeedLogin();

        void onLoadFailed();

        /** @see DownloadCallback#onDownloadStarted(String) */
        void onDownloadStarted(String taskName);

        /** @see DownloadCallback#onProgress(String, int, long) */
        void onDownloadProgress(String taskName, int progress, long downloadedBytes);

        /** @see DownloadCallback#onInstalled(String, String) */
        void onDownloadFinished(String taskName, String savePath);

        /** @see DownloadCallback#onError(String, int, String) */
        void onDownloadFailed(String taskName, int errorCode, String errorMessage);

        /** @see DownloadCallback#onPausedChanged(String, boolean) */
        void onDownloadPaused(String taskName, boolean userPaused);

        /** @see DownloadCallback#onPackagesChecked(List) */
        void onDownloadsRemoved(List<String> taskNames);

        /** @see DownloadCallback#onCancelled(String) */
        void onWaitingForWifi(String taskName);

        /** @see DownloadCallback#onRecordUpdated(String, String, String) */
        void onDownloadUrlUpdated(String taskName, String downloadUrl, String urlExtra);

        /** @see DownloadCallback#onRemoved(String) */
        void onTaskEvent(String taskName);

        /** @see DownloadCallback#onRefresh() */
        void onQueueStarted();

        /** @see DownloadCallback#onDownloadsChanged() */
        void onQueueStopped();

        /** @see DownloadCallback#onItemsLoaded(List) */
        void onQueueCleared();
    }

    private final Callback callback;

    /**
     * Set by stop(): load results that arrive afterwards are dropped. refresh() clears it.
     */
    private volatile boolean stopped = false;

    private final DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onItemsLoaded(List<DownloadItem> list) {
            callback.onQueueCleared();
        }

        @Override
        public void onPackagesChecked(List<String> list) {
            callback.onDownloadsRemoved(list);
        }

        @Override
        public void onDownloadsChanged() {
            callback.onQueueStopped();
        }

        @Override
        public void onProgress(String md5, int progress, long clz) {
            callback.onDownloadProgress(md5, progress, clz);
        }

        @Override
        public void onDownloadStarted(String md5) {
            callback.onDownloadStarted(md5);
        }

        @Override
        public void onPausedChanged(String md5, boolean value) {
            callback.onDownloadPaused(md5, value);
        }

        @Override
        public void onError(String md5, int reason, String errorMsg) {
            callback.onDownloadFailed(md5, reason, errorMsg);
        }

        @Override
        public void onRefresh() {
            callback.onQueueStarted();
        }

        @Override
        public void onCancelled(String md5) {
            callback.onWaitingForWifi(md5);
        }

        @Override
        public void onRecordUpdated(String id, String key, String data) {
            callback.onDownloadUrlUpdated(id, key, data);
        }

        @Override
        public void onInstalled(String packageName, String apkPath) {
            callback.onDownloadFinished(packageName, apkPath);
        }

        @Override
        public void onRemoved(String packageName) {
            callback.onTaskEvent(packageName);
        }
    };

    /**
     * Results of TalleMexProtocol: 0 with the item list, -2 when the login key expired, -1 for
     * any other failure.
     */
    private final RecommendProtocol.RecommendCallback recommendListener = new RecommendProtocol.RecommendCallback() {
        @Override
        public void onRecommend(int resultCode, List<BaseItemInfo> items, String message) {
            if (stopped) {
                return;
            }
            if (resultCode == 0) {
                // Only topics are shown; apps and jump entries outside a topic are skipped.
                List<TopicInfo> topics = new ArrayList<>();
                if (items != null) {
                    for (BaseItemInfo item : items) {
                        if (item instanceof TopicInfo) {
                            topics.add((TopicInfo) item);
                        }
                    }
                }
                callback.onDataLoaded(topics, message);
            } else if (resultCode == -2) {
                callback.onNeedLogin();
            } else {
                callback.onLoadFailed();
            }
        }
    };

    public TalleMexManager(Callback callback) {
        this.callback = callback;
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    /**
     * 重新拉取专题列表
     *
     * The installed apps are scanned on the background executor and sent with the request; the
     * result arrives through the callback.
     */
    public void refresh() {
        stopped = false;
        // stop() unregisters the download listener; adding it again is a no-op when it is still
        // registered.
        DownloadCenter.getInstance().addListener(downloadListener);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LocalAppInfo> apps = new LocalAppScanner(AppContext.context).getAppList(false, false, true, false,
                        false);
                TalleMexProtocol.requestTalleMex(apps, recommendListener);
            }
        });
    }

    /**
     * Stops the callbacks: load results still on their way are dropped and download events are
     * no longer forwarded, until the next refresh().
     */
    public void stop() {
        stopped = true;
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * 添加下载任务
     */
    public void addDownloads(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {
        if (items == null || items.size() == 0) {
            return;
        }
        DownloadCenter.getInstance().retryAddDownloadTasks(items);
    }

    /**
     * 暂停下载任务
     *
     * @param taskNames the items' uniqueKey values
     */
    public void removeDownloads(List<String> taskNames) {
        DownloadCenter.getInstance().pauseTasks(null, taskNames);
    }

    /**
     * Makes a list item of a recommended app. The download state is left NORMAL; the screens read
     * it from the download center by uniqueKey. Returns null for an app without a package name.
     */
    public TalleMexSoftItem toTalleMexItem(RcmAppInfo app) {
        if (app == null || TextUtils.isEmpty(app.packageName)) {
            return null;
        }
        TalleMexSoftItem item = new TalleMexSoftItem();
        // The same task name rule as the other download lists, e.g. "com.example.app" and "1.2"
        // give "com.example.app1.2.apk" before sanitizing.
        item.uniqueKey = StringSanitizer.sanitizeName(app.packageName + app.versionName + ".apk");
        item.name = app.appName;
        item.packageName = app.packageName;
        item.iconUrl = app.iconUrl;
        item.versionName = app.versionName;
        item.versionCode = app.versionCode;
        item.sizeBytes = app.fileSize;
        item.md5 = app.md5;
        item.signature = app.certSignature;
        item.extraOne = TextUtils.isEmpty(app.downloadUrl) ? app.apkUrl : app.downloadUrl;
        item.description = app.description;
        item.summary = app.summary;
        item.channel = app.channel;
        item.buttonText = app.buttonText;
        item.autoInstall = app.autoInstall;
        item.visible = app.visible;
        item.recommendId = app.recommendId;
        item.traceId = app.traceId;
        item.trackExtra = app.trackExtra;
        item.reportInfo = app.reportInfo;
        item.reportContext = app.reportContext;
        item.downloadMode = DownloadStatus.NORMAL;
        item.downloadCount = 0;
        return item;
    }
}
