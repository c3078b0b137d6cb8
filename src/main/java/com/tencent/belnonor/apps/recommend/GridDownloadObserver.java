package com.tencent.belnonor.apps.recommend;

import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.util.List;

/**
 * Hands the download center's events on to the grid as states of its apps (keyed by the task's
 * file name); a progress of -1 keeps the shown one.
 */
final class GridDownloadObserver implements DownloadCallback {

    private final FriendAppRecommendGridFragment fragment;

    GridDownloadObserver(FriendAppRecommendGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(List<DownloadItem> list) {
        for (DownloadItem item : list) {
            FriendAppRecommendGridFragment.postDownloadUpdate(fragment, item.apkMd5, DownloadStatus.WAITING, -1);
        }
    }

    @Override
    public void onPackagesChecked(List<String> list) {
    }

    @Override
    public void onDownloadsChanged() {
    }

    @Override
    public void onProgress(String md5, int progress, long clz) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.RUNNING, progress);
    }

    @Override
    public void onDownloadStarted(String md5) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.START, 0);
    }

    @Override
    public void onPausedChanged(String md5, boolean value) {
        // true: paused; false: queued again
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, value ? DownloadStatus.PAUSE : DownloadStatus.WAITING, -1);
    }

    @Override
    public void onError(String md5, int reason, String errorMsg) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.FAIL, -1);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onCancelled(String md5) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.NORMAL, 0);
    }

    @Override
    public void onRecordUpdated(String id, String key, String data) {
    }

    /**
     * The download center calls this when a download has finished.
     */
    @Override
    public void onInstalled(String md5, String apkPath) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.FINISH, 100);
    }

    /**
     * The download center calls this when the downloaded app has been installed.
     */
    @Override
    public void onRemoved(String md5) {
        FriendAppRecommendGridFragment.postDownloadUpdate(fragment, md5, DownloadStatus.INSTALL_SUCCESS, 100);
    }
}
