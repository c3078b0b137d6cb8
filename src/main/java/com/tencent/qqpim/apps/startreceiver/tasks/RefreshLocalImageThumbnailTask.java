/*
 * Refreshes the stored list of local media items at most once every 24 hours, keeping the time of
 * the last refresh in shared preferences under one key.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import app.gallery.rcmd.LocalMediaIndex;
import app.gallery.rcmd.ServerDataStore;
import app.syncdata.LocalDataItem;
import prefs.SharedPrefsSettings;

import java.util.List;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 刷新手机端图片缩略图
 */
public class RefreshLocalImageThumbnailTask extends BgTaskBase {
    public static final String TAG = RefreshLocalImageThumbnailTask.class.getSimpleName();

    public RefreshLocalImageThumbnailTask(int taskId, Object param) {
        super(taskId, param);
    }


    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");

        // The media index is initialised on every run, even when the 24-hour check below skips the
        // refresh.
        LocalMediaIndex.initMediaStore();

        // 每天最多同步一次
        long lastRefreshTime = SharedPrefsSettings.getInstance().getLong("L_T_R_L_I_T", 0L);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, and the default of 0 lets the first run through.
        // The timestamp is written before loading, so a load that fails still waits a full day.
        if ((System.currentTimeMillis() - lastRefreshTime) > 24 * 60 * 60 * 1000) {
            SharedPrefsSettings.getInstance().putLong("L_T_R_L_I_T", System.currentTimeMillis());
            List<LocalDataItem> list = LocalMediaIndex.loadLocalItems(0L);
            new ServerDataStore().saveLocalData(list);
            saveResult(null, false);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
