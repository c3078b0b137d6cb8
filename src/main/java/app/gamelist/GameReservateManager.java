/*
 * Loads reservable games and turns each into a GameReservateItem that carries download or install
 * state. It also relays reservation, status and download events to one GameReservateListener.
 * start asks ReservationListLoader for the list, and gameListener builds each item from a
 * ReservationGameInfo using fillItem and the DownloadCenter task status. checkInstall submits a
 * reservation and queryStatus fetches one package's status; each answers through its own callback
 * field. The constructor registers downloadListener with DownloadCenter, so destroy must run to
 * remove it, while detach only silences the callbacks.
 */
package app.gamelist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import app.loadcallback.GameDetailLoader;
import app.loadcallback.ReservationLoader;
import app.loadcallback.ReserveParams;
import app.loadcallback.ReserveSubmitter;
import app.loaderimpl.GameDetailQuery;
import app.loaderimpl.ReservationListLoader;
import app.loaderimpl.ReserveSubmitterImpl;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;

import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationGameInfo;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;
import com.tencent.belnonor.apps.gamereservate.ui.object.GameReservateItem;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 预约游戏管理类
 */
public class GameReservateManager {

    /**
     * Loads the list of reservable games; used only by start, which gives it gameListener.
     */
    private ReservationLoader reservationQuery;
    /**
     * Receiver of every result; null after detach, and every call to it is guarded by a null
     * check.
     */
    private GameReservateListener listener;
    /**
     * Submits reservations for checkInstall; the answers arrive at installListener.
     */
    private ReserveSubmitter installQuery;
    /**
     * Fetches one package's reservation status for queryStatus; the answers arrive at
     * statusListener.
     */
    private GameDetailLoader statusQuery;

    public interface GameReservateListener {

        /**
         * 完成获取游戏列表
         *
         * @param reservations
         */
        void onReservationsLoaded(List<GameReservateItem> reservations);

        void onReservationCancelled(String pkgId);

        void onDownloadStarted(String pkgId);

        void onDownloadProgress(String pkgId, int percentage, long speed);

        void onDownloadCompleted(String pkgId);

        void onDownloadPaused(String pkgId);

        void onDownloadFailed(String pkgId, int status, String errorMessage);

        void onDownloadSucceeded(String packageId, String filePath);

        /**
         * 拉取游戏列表失败
         *
         * @param count
         */
        void onLoadFailed(int count);

        void onDownloadsRemoved(List<String> pkgIds);

        void onDownloadStateChanged(String pkgId, boolean isPause);

        void onDownloadInfoUpdated(String pkgId, String version, String size);

        void onDownloadCanceled(String pkgId);

        void onStatusChanged(String pkgId, ReservationStatus newStatus);
    }

    /**
     * 注册下载监听器
     *
     * @param listener
     */
    public GameReservateManager(GameReservateListener listener) {
        // All four collaborators are created here, and the download listener is registered before
        // start, so download events can arrive before the list does.
        this.listener = listener;
        this.reservationQuery = new ReservationListLoader();
        this.installQuery = new ReserveSubmitterImpl();
        this.statusQuery = new GameDetailQuery();
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    /**
     * 拉取游戏列表
     */
    public void start() {
        reservationQuery.load(gameListener);
    }

    /**
     * Copies the app-model fields onto an item; a null appInfo leaves the item as it was. Any
     * field it shares with earlier assignments, such as title or description, is overwritten.
     */
    private void fillItem(GameReservateItem gameItem, RcmAppInfo appInfo) {
        if (appInfo != null) {
            gameItem.signature = appInfo.certSignature;
            // Permissions are joined with commas, so ["A", "B"] becomes "A,B"; a null list stays
            // null.
            gameItem.permissions = appInfo.permissions == null ? null : TextUtils.join(",", appInfo.permissions);
            gameItem.shortDescription = appInfo.summary;
            gameItem.title = appInfo.title;
            gameItem.sizeBytes = appInfo.fileSize;
            gameItem.versionName = appInfo.versionName;
            gameItem.packageName = appInfo.packageName;
            // This 0 is kept when md5 is null or not a decimal int; the parse error is printed and
            // ignored.
            gameItem.md5Value = 0;
            try {
                gameItem.md5Value = Integer.parseInt(appInfo.md5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any versionCode other than 1 counts as an update, so 1 gives false and 7 gives true.
            if (appInfo.versionCode != 1) {
                gameItem.hasUpdate = true;
            } else {
                gameItem.hasUpdate = false;
            }
            gameItem.channel = appInfo.channel;
            gameItem.summary = appInfo.summary;
            gameItem.extraOne = appInfo.apkUrl;
            // For example, package "com.demo.game" with version "2.1" gives "com.demo.game2.1.apk"
            // before sanitizing; the download lookup in gameListener depends on this key.
            gameItem.uniqueKey = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");
            gameItem.name = appInfo.appName;
            gameItem.detailUrl = appInfo.detailUrl;
            gameItem.description = appInfo.description;
            gameItem.updateTime = appInfo.updateTime;
            gameItem.softCategory = appInfo.category;

            gameItem.tag = appInfo.tag;
        }
    }

    /**
     * 游戏列表监听
     */
    private ReservationLoader.ReservationCallback gameListener = new ReservationLoader.ReservationCallback() {

        @Override
        public void onGamesLoaded(List<ReservationGameInfo> gameInfos) {
            // Nothing is built when no listener is attached. gameInfos is iterated directly, and
            // entries whose appInfo is null are skipped.
            if (listener != null) {
                List<GameReservateItem> items = new ArrayList<GameReservateItem>();
                // The installed apps are scanned once per load and reused for every game in the
                // list.
                List<LocalAppInfo> installedApps = new LocalAppScanner(AppContext.context).getAppList(false,false,true,false,
                        false);
                for (ReservationGameInfo gameInfo : gameInfos) {
                    if (gameInfo.appInfo != null) {
                        GameReservateItem gameItem = new GameReservateItem();
                        // The first screenshot URL goes into name2 and the second into iconUrl3,
                        // each only when the list is long enough.
                        if (gameInfo.appInfo.screenshotUrls != null && gameInfo.appInfo.screenshotUrls.size() >= 1) {
                            gameItem.name2 = gameInfo.appInfo.screenshotUrls.get(0);
                        }
                        if (gameInfo.appInfo.screenshotUrls != null && gameInfo.appInfo.screenshotUrls.size() >= 2) {
                            gameItem.iconUrl3 = gameInfo.appInfo.screenshotUrls.get(1);
                        }
                        gameItem.gameName = gameInfo.gameName;
                        gameItem.title = gameInfo.appInfo.title;
                        gameItem.reserveCount = gameInfo.reservedCount;
                        gameItem.endTime = gameInfo.endTime;
                        // summary3 holds the package name, and checkInstall later sends it as
                        // gameId.
                        gameItem.summary3 = gameInfo.appInfo.packageName;
                        gameItem.packageName2 = gameInfo.appInfo.summary;
                        gameItem.reserveId = gameInfo.reserveText;
                        gameItem.startTime = gameInfo.startTime;

                        gameItem.accountInfo = gameInfo.accountInfo;

                        // fillItem runs after the direct assignments and sets title again from the
                        // same appInfo. It also sets fileName, which the download lookup below
                        // relies on; the game description is assigned afterwards so it is kept.
                        fillItem(gameItem, gameInfo.appInfo);

                        // 游戏描述
                        gameItem.description = gameInfo.gameDesc;

                        // Download state is attached only when the account status is CAN_DOWNLOAD;
                        // other items keep the default values of a new GameReservateItem.
                        if (gameInfo.accountInfo.status == ReservationStatus.CAN_DOWNLOAD) {
                            LocalAppInfo installInfo = new LocalAppInfo();
                            installInfo.setPackageName(gameItem.packageName);
                            // The probe carries only the package name, so the installed check
                            // depends on how LocalAppInfo.equals compares entries.
                            if (!installedApps.contains(installInfo)) {
                                // The task is found by the uniqueKey that fillItem built from the
                                // package name and version.
                                DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(gameItem.uniqueKey);
                                gameItem.savePath = downloadInfo.savePath;
                                gameItem.downloadMode = downloadInfo.status;
                                gameItem.rank = downloadInfo.progress;
                                // 暂停原因为 3 时显示为等待 WiFi
                                if (downloadInfo.status == DownloadStatus.PAUSE && downloadInfo.progress == 3) {
                                    gameItem.downloadMode = DownloadStatus.WIFI_WAITING;
                                }
                                // The download record's link and its md5 are used only when the
                                // server gave no download link, and the two are always taken
                                // together.
                                if (TextUtils.isEmpty(gameItem.extraOne) && !TextUtils.isEmpty(downloadInfo.url)) {
                                    gameItem.extraOne = downloadInfo.url;
                                    gameItem.md5 = downloadInfo.md5;
                                }


                                gameItem.downloadCount = downloadInfo.attempts;
                                gameItem.downloadedSize = downloadInfo.sizeBytes;
                            } else {
                                // An installed package is shown as INSTALL_SUCCESS and its task
                                // status is not read.
                                gameItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                            }
                        }

                        // The shown text is reason when present, else subtitle. When both are
                        // empty, remark is used as it stands, even if it is empty or null too.
                        if (!TextUtils.isEmpty(gameInfo.appInfo.reason)) {
                            gameItem.displayText = gameInfo.appInfo.reason;
                        } else {
                             if (!TextUtils.isEmpty(gameInfo.appInfo.subtitle)) {
                                 gameItem.displayText = gameInfo.appInfo.subtitle;
                             }else {
                                 gameItem.displayText = gameInfo.appInfo.remark;
                             }
                        }
                        items.add(gameItem);
                    }
                }
                // This is delivered even when every entry was skipped, as an empty list.
                listener.onReservationsLoaded(items);
            }
        }

        @Override
        public void onCountChanged(int count) {
            if (listener != null) {
                listener.onLoadFailed(count);
            }
        }
    };

    /**
     * 预约状态查询监听
     */
    private GameDetailLoader.GameDetailCallback statusListener = new GameDetailLoader.GameDetailCallback() {

        @Override
        public void onFail(String pkgId) {
            if (listener != null) {
                listener.onReservationCancelled(pkgId);
            }
        }

        @Override
        public void onDetailLoaded(String pkgId, ReservationStatus status){
            if (listener != null) {
                listener.onStatusChanged(pkgId, status);
            }
        }
    };

    /**
     * 提交预约请求
     *
     * @param item
     */
    public void checkInstall(final GameReservateItem item) {
        // Sends the game name and summary3, which holds the package name, as the reservation
        // parameters; the outcome comes back through installListener.
        ReserveParams params = new ReserveParams();
        params.gameName = item.gameName;
        params.gameId = item.summary3;
        installQuery.submit(params, installListener);
    }

    /**
     * 预约提交结果监听
     */
    private ReserveSubmitter.ReserveCallback installListener = new ReserveSubmitter.ReserveCallback() {

        @Override
        public void onSuccess(String pkgId) {
            if (listener != null) {
                listener.onDownloadStarted(pkgId);
            }
        }

        @Override
        public void onFailure(String pkgId) {
            if (listener != null) {
                listener.onDownloadCompleted(pkgId);
            }
        }

    };

    /**
     * 下载任务状态监听
     */
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onDownloadStarted(String pkgId) {
            if (listener != null) {
                listener.onDownloadPaused(pkgId);
            }
        }

        @Override
        public void onProgress(String pkgId, int progress, long speed) {
            if (listener != null) {
                listener.onDownloadProgress(pkgId, progress, speed);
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
        public void onRemoved(String pkgId) {
        }

    };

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
        // Removes the same instance registered in the constructor.
        DownloadCenter.getInstance().removeListener(downloadListener);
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
        // Passes null as the first argument and the given ids to DownloadCenter.pauseTasks.
        DownloadCenter.getInstance().pauseTasks(null, pkgIds);
    }

    public void openWebPage(Context context, String url) {
        // The url is put into the bundle unchecked, so a null url is passed on as it is.
        Bundle bundle = new Bundle();
        // The page address is passed to BelnoNorWebViewActivity under the "url" key.
        bundle.putString("url", url);
        BelnoNorWebViewActivity.jumpToMe(context, bundle);
    }

    public void queryStatus(String pkgId) {
        // Every status query from this manager shares statusListener, so answers are told apart
        // only by their package id.
        statusQuery.load(pkgId, statusListener);
    }

}
