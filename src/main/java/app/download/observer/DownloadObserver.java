/*
 * Relays download-center events to one DownloadEventListener and returns the visible download list
 * with finished items first. The constructor stores the listener and subscribes an inner
 * DownloadCallback, whose methods turn each center event into the matching listener call.
 * unregisterListener and registerListener detach and reattach that same callback object.
 * getSortedItems reads the center's visible tasks directly and does not depend on the
 * subscription.
 */
package app.download.observer;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 转发下载中心的回调，并提供排序后的下载列表
 *
 */
public class DownloadObserver {
    /**
     * Set only by the constructor; nothing in this class reassigns it.
     */
    private DownloadEventListener callback = null;

    public interface DownloadEventListener {
        void onItemAdded(String pkgName);

        void onItemUpdated(String pkgName, String versionName);

        void onItemFinished(String pkgName, String apkHdUrl, String localPath);

        void onListChanged();

        void onStateChanged(String pkgName, int status, String localPath);

        void onItemResult(String pkgName, boolean isPauseOrResume);

        void onDownloadsChanged();

        void onProgress(String pkgName, int progress, long dMillis);
    }

    public DownloadObserver(DownloadEventListener callback) {
        this.callback = callback;
        // Field initializers run before the constructor body, so listener is already built here
        // even though it is declared further down.
        DownloadCenter.getInstance().addListener(listener);
    }

    /**
     * Adds the same callback object the constructor added, so forwarding resumes after
     * unregisterListener.
     */
    public void registerListener() {
        DownloadCenter.getInstance().addListener(listener);
    }

    /**
     * Stops the forwarding; the callback hears nothing more.
     */
    public void unregisterListener() {
        DownloadCenter.getInstance().removeListener(listener);
    }

    public List<DownloadItem> getSortedItems() {
        List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
        // The list is reversed in place before sorting, so within each group items come out
        // opposite to the center's order.
        Collections.reverse(list);
        // 已完成的排在前面
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                DownloadItem app1 = (DownloadItem) obj1;
                DownloadItem app2 = (DownloadItem) obj2;
                // Collections.sort is stable, so only FINISH against not-FINISH reorders items.
                // For example, center order [A running, B finished, C running] becomes [C, B, A]
                // after reversing and [B, C, A] after sorting.
                if (app1.status == DownloadStatus.FINISH
                        && app2.status != DownloadStatus.FINISH) {
                    return -1;
                } else if (app1.status != DownloadStatus.FINISH
                        && app2.status == DownloadStatus.FINISH) {
                    return 1;
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * Every forward is skipped when callback is null. onCancelled, onItemsLoaded, onRemoved and
     * onPackagesChecked are not forwarded.
     */
    private DownloadCallback listener = new DownloadCallback() {
        public void onProgress(String pkgName, int progress,
                               long speed) {
            if (callback != null) {
                // speed is passed unchanged into the listener's dMillis parameter.
                callback.onProgress(pkgName, progress, speed);
            }
        }

        public void onError(String pkgName, int status,
                                   String msg) {
            if (callback != null) {
                // Errors are reported as state changes: the status code passes through, and msg
                // fills the localPath slot.
                callback.onStateChanged(pkgName, status, msg);
            }
        }

        public void onPausedChanged(String pkgName, boolean isPauseOrResume) {
            if (callback != null) {
                callback.onItemResult(pkgName, isPauseOrResume);
            }
        }

        public void onDownloadsChanged() {
            if (callback != null) {
                callback.onDownloadsChanged();
            }
        }

        public void onRefresh() {
            if (callback != null) {
                // A refresh of the center becomes onListChanged.
                callback.onListChanged();
            }
        }

        public void onInstalled(String pkgName, String currentVerionName) {
            if (callback != null) {
                // An installation is reported as an item update that carries the installed version
                // name.
                callback.onItemUpdated(pkgName, currentVerionName);
            }
        }

        public void onDownloadStarted(String pkgName) {
            if (callback != null) {
                // A started download is reported as an added item.
                callback.onItemAdded(pkgName);
            }
        }

        @Override
        public void onCancelled(String pkgName) {
        }


        public void onRecordUpdated(String pkgName, String verName, String md5) {
            if (callback != null) {
                // verName and md5 fill the apkHdUrl and localPath slots of onItemFinished, in that
                // order.
                callback.onItemFinished(pkgName, verName, md5);
            }
        }

        public void onItemsLoaded(List<DownloadItem> items) {
        }

        public void onRemoved(String pkgName) {
        }

        public void onPackagesChecked(List<String> pkgNames) {
        }
    };
}
