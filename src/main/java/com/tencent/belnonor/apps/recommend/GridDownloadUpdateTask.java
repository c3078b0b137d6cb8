package com.tencent.belnonor.apps.recommend;

import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

/**
 * Writes a download center event into the grid's app it names, then redraws the grid on the
 * main thread.
 */
final class GridDownloadUpdateTask implements Runnable {

    private final FriendAppRecommendGridFragment fragment;
    private final String fileName;
    private final DownloadStatus status;
    private final int progress;

    GridDownloadUpdateTask(FriendAppRecommendGridFragment fragment, String fileName, DownloadStatus status, int progress) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.status = status;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (fragment.adapter == null || fragment.activity == null || fragment.activity.isFinishing()) {
            return;
        }
        if (fragment.adapter.updateStatus(fileName, status, progress)) {
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.adapter.refresh();
                }
            });
        }
    }
}
