/*
 * Relays events from the download center singleton and from a recommendation page loader to one
 * screen Callback. The inner download listener is registered in the constructor and stays
 * registered until unregisterListener runs. sourceId, pageNo and hasMore are set at construction
 * or by updateParams. A successful page load overwrites pageNo and hasMore before the Callback is
 * told. Starting downloads and removing tasks by package name go straight to the download center
 * singleton.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import app.AppContext;
import app.install3.PackageChecker;
import app.loadcallback.RecommendPageLoader;
import app.loaderimpl.RecommendFetcher;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

public class DownloadController {
    /**
     * Paging state is recorded only on SUCCESS, so a failed load keeps the previous pageNo for a
     * retry, while onLoaded receives every result. When callback is null nothing is recorded at
     * all.
     */
    private RecommendPageLoader.PageCallback recommendLoadListener = new RecommendPageLoader.PageCallback() {
        @Override
        public void onPageLoaded(RecommendPageLoader.RecommendLoadResult result, List<RcmAppInfo> items, boolean append, int pageNo) {
            if(callback!=null){
                if (result == RecommendPageLoader.RecommendLoadResult.SUCCESS) {
                    // The loader's append flag becomes hasMore, and the page number the loader
                    // reported becomes the page that the next loadRecommend requests.
                    hasMore = append;
                    DownloadController.this.pageNo = pageNo;
                }
                callback.onLoaded(result,items,append);
            }
        }
    };
    private Callback callback;
    /**
     * Each download-center event goes to the Callback method named below, and several arrive under
     * other names. For example, onRemoved reaches onPaused, onPackagesChecked reaches
     * onTasksRemoved and onDownloadsChanged reaches onLoadStart. onItemsLoaded drops its list.
     * Every relay does nothing when callback is null.
     */
    private com.tencent.belnonor.apps.obterel.download.DownloadCallback downloadListener = new com.tencent.belnonor.apps.obterel.download.DownloadCallback() {
        @Override
        public void onDownloadStarted(String packageName) {
            if (callback != null) {
                callback.onTaskAdded(packageName);
            }
        }

        @Override
        public void onProgress(String packageName, int progress, long speed) {
            if (callback != null) {
                callback.onProgress(packageName, progress, speed);
            }
        }

        @Override
        public void onInstalled(String packageName, String downloadUrl) {
            if (callback != null) {
                callback.onInstalled(packageName, downloadUrl);
            }
        }

        @Override
        public void onError(String packageName, int errorCode, String errorMessage) {
            if (callback != null) {
                callback.onError(packageName, errorCode, errorMessage);
            }
        }

        @Override
        public void onPausedChanged(String packageName, boolean isPaused) {
            if (callback != null) {
                callback.onStateChanged(packageName, isPaused);
            }
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> item) {
            if (callback != null) {
                callback.onAllTasksUpdated();
            }
        }

        @Override
        public void onRemoved(String packageName) {
            if (callback != null) {
                callback.onPaused(packageName);
            }
        }

        @Override
        public void onPackagesChecked(List<String> packages) {
            if (callback != null) {
                callback.onTasksRemoved(packages);
            }
        }

        @Override
        public void onDownloadsChanged() {
            if (callback != null) {
                callback.onLoadStart();
            }
        }

        @Override
        public void onRefresh() {
            if (callback != null) {
                callback.onRefresh();
            }
        }

        @Override
        public void onCancelled(String packageName) {
            if (callback != null) {
                callback.onCancelled(packageName);
            }
        }

        @Override
        public void onRecordUpdated(String downloadUrl, String packageName, String name) {
            if (callback != null) {
                callback.onDownloadEvent(downloadUrl, packageName, name);
            }
        }
    };

    private long sourceId;
    private int pageNo;
    private boolean hasMore;

    /**
     * Registers downloadListener on the singleton at once. The listener is an inner class holding
     * this controller and through it the callback, so pair every instance with unregisterListener
     * to stop the relaying.
     */
    public DownloadController(Callback callback, long sourceId, int pageNo, boolean hasMore) {
        this.callback = callback;
        DownloadCenter.getInstance().addListener(downloadListener);
        this.sourceId = sourceId;
        this.pageNo = pageNo;
        this.hasMore = hasMore;
    }

    /**
     * Replaces the paging state read by the next loadRecommend; no load starts here.
     */
    public void updateParams(long sourceId, int pageNo, boolean hasMore) {
        this.sourceId = sourceId;
        this.pageNo = pageNo;
        this.hasMore = hasMore;
    }

    /**
     * Checks item.packageName through PackageChecker with the app-wide context; a null item
     * throws.
     */
    public boolean isInstalled(RcmAppInfo item) {
        return PackageChecker.isPackageInstalled(AppContext.context, item.packageName);
    }

    public void unregisterListener() {
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * A null or empty list does nothing. The two storage exceptions are rethrown as new instances
     * of the same type for the caller to handle. Any other exception is only printed, so the call
     * returns normally.
     */
    public void startDownloads(List<DownloadItem> items) throws StorageUnavailableException, InsufficientSpaceException {
        if (items != null && items.size() != 0) {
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
    }

    /**
     * Each call builds a new fetcher for page pageNo of sourceId, and its results arrive in
     * recommendLoadListener.
     */
    public void loadRecommend() {
        new RecommendFetcher().load(sourceId, pageNo, recommendLoadListener);
    }

    /**
     * Passes the package names to the download center's pauseTasks, with null as the first
     * argument.
     */
    public void removeTasks(List<String> packages) {
        DownloadCenter.getInstance().pauseTasks(null, packages);
    }


    public interface Callback {
        void onRefresh();

        void onLoaded(RecommendPageLoader.RecommendLoadResult result, List<RcmAppInfo> items, boolean append);

        void onTaskAdded(String packageName);


        void onProgress(String packageName, int progress, long speed);

        void onError(String packageName, int errorCode, String errorMessage);


        void onInstalled(String packageName, String downloadUrl);

        void onDownloadEvent(String downloadUrl, String packageName, String name);


        void onStateChanged(String packageName, boolean isPaused);

        void onTasksRemoved(List<String> packages);

        void onLoadStart();

        void onPaused(String packageName);

        void onAllTasksUpdated();

        void onCancelled(String packageName);

    }

}
