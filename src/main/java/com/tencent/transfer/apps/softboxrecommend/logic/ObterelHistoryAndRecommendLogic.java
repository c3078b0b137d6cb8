/*
 * Bridges the shared DownloadCenter singleton to a screen-level observer. The constructor
 * registers this object with DownloadCenter and sets the concurrent download limit, so it must run
 * before download events are expected. downloadTask and pauseTask forward package lists to
 * DownloadCenter. Each IDownloadCenterObserver callback is translated into one matching
 * IObterelHistoryAndRecommendObserver call. Because DownloadCenter is obtained through
 * getInstance, the two-task limit set here lands on that one instance rather than on a per-screen
 * copy.
 */
package com.tencent.transfer.apps.softboxrecommend.logic;

import android.app.Activity;

import com.tencent.transfer.apps.softboxrecommend.interfaces.IObterelHistoryAndRecommendObserver;
import com.tencent.transfer.background.softwaredownload.download.DownloadCenter;
import com.tencent.transfer.background.softwaredownload.download.IDownloadCenterObserver;
import com.tencent.transfer.background.softwaredownload.download.exception.NoSDCardException;
import com.tencent.transfer.background.softwaredownload.download.exception.StorageNotEnoughException;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.util.List;

/**
 * app推荐软件的下载逻辑处理
 */
public class ObterelHistoryAndRecommendLogic implements IDownloadCenterObserver {

    private static final String TAG = ObterelHistoryAndRecommendLogic.class.getSimpleName();
    /**
     * May be null; every callback checks it before forwarding, so a null observer drops events
     * instead of throwing.
     */
    private IObterelHistoryAndRecommendObserver mObserver;

    public ObterelHistoryAndRecommendLogic(Activity activity, IObterelHistoryAndRecommendObserver observer) {
        Plog.i(TAG, "activity = " + activity);
        mObserver = observer;
        // From this call on, DownloadCenter events reach the callbacks below.
        DownloadCenter.getInstance().registerObserver(this);
        DownloadCenter.getInstance().setMaxDownloadTaskNum(2);
    }

    /**
     * 下载软件
     * 
     * @param list
     * @throws NoSDCardException
     * @throws StorageNotEnoughException
     */
    public void downloadTask(List list) throws NoSDCardException, StorageNotEnoughException {
        // Null or empty lists return here, so DownloadCenter is not called and neither declared
        // exception can come from them.
        if (list == null || list.size() == 0) {
            return;
        }
        DownloadCenter.getInstance().addDownloadTask(list);
    }

    /**
     * 暂停下载
     * 
     * @param list
     */
    public void pauseTask(List list) {
        // The first argument is passed as null; only the package list identifies which tasks to
        // pause.
        DownloadCenter.getInstance().pauseTask(null, list);
    }

    @Override
    public void downloadBegin(String softPkgName) {
        if (mObserver != null) {
            mObserver.notifyItemBegin(softPkgName);
        }
    }

    @Override
    public void downloadProgress(String softPkgName, int progressPercent, long progress, long fileSize) {
        // fileSize is dropped; the observer receives only the percentage and the byte count.
        if (mObserver != null) {
            mObserver.notifyItemProgress(softPkgName, progressPercent, progress);
        }
    }

    @Override
    public void downloadSuccess(String softPkgName, String path) {
        if (mObserver != null) {
            mObserver.notifyItemFinish(softPkgName, path);
        }
    }

    @Override
    public void downloadFail(String softPkgName, int errorCode, String reson) {
        if (mObserver != null) {
            mObserver.notifyItemFail(softPkgName, errorCode, reson);
        }
    }

    @Override
    public void downloadPause(String softPkgName) {
        if (mObserver != null) {
            mObserver.notifyItemPause(softPkgName);
        }
    }

    @Override
    public void downloadAdd(List listAdd) {
        // The added list itself is not forwarded; the observer gets a bare notification.
        if (mObserver != null) {
            mObserver.notifyDownloadAdd();
        }
    }

    @Override
    public void downloadInstallSuccess(String softPkgName) {
        if (mObserver != null) {
            mObserver.notifyDownloadInstallSuccess(softPkgName);
        }
    }

    @Override
    public void downloadDelete(List listDel) {
        if (mObserver != null) {
            mObserver.notifyItemDelete(listDel);
        }
    }

    /**
     * The all-paused and start events map to stopping and starting the download animation rather
     * than to per-item updates.
     */
    @Override
    public void downloadAllPause() {
        if (mObserver != null) {
            mObserver.notifyStopDownloadAnimation();
        }
    }

    @Override
    public void downloadStart() {
        if (mObserver != null) {
            mObserver.notifyStartDownloadAnimation();
        }
    }

    @Override
    public void rootInstalling(String softPkgName) {
        if (mObserver != null) {
            mObserver.notifyRootInstalling(softPkgName);
        }
    }

    @Override
    public void rootInstallFail(String softPkgName) {
        if (mObserver != null) {
            mObserver.notifyRootInstallFailed(softPkgName);
        }
    }

}
