package com.tencent.belnonor.apps.recommend;

import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

/**
 * Writes a download center event into the list's app it names, then redraws the list on the
 * main thread.
 */
final class ListDownloadUpdateTask implements Runnable {

    private final FriendAppRecommendListFragment fragment;
    private final String fileName;
    private final DownloadStatus status;
    private final int progress;

    ListDownloadUpdateTask(FriendAppRecommendListFragment fragment, String fileName, DownloadStatus status, int progress) {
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
