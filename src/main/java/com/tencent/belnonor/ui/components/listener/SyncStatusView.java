/*
 * Callbacks for a sync status display: a login prompt, each sync phase with its percentage, local,
 * server and changed contact counts, empty states, the last sync timestamp, a top-bar red dot with
 * a count, and completion; resetState is declared alongside them.
 */
package com.tencent.belnonor.ui.components.listener;

public interface SyncStatusView {
    public void showLoginPrompt();

    public void showSyncStart();

    public void setSyncingDownload();

    public void setSyncing(int percent);

    public void setSyncingUpload();

    public void setSyncingThumbnailBegin();

    public void setSyncingThumbnail(int percent);

    public void showSyncComplete();

    public void showNoContacts();

    public void setClickBigBtnToLogin();//点击大按钮，去登录页面

    public void setLastSync(long timestamp);//设置最后同步时间

    public void setBeforeFirstFastSync();

    public void setNewExperience();

    public void setTopbarRightRedDotVisible(boolean show, int count);

    /**
     * A separate call from setServerContactNum, taking no count at all.
     */
    public void setServerContactNumNull();

    public void setServerContactNum(int num);

    public void setLocalEmpty(boolean localIsEmpty);

    public void setNetEmpty(boolean netIsEmpty);

    public void setLocalAndNetAreEmpty();

    public void setLocalContactNum(int num);

    public void setContactAbnormalDetected(int num);

    public void setContactLocalChanged(int num);

    public void setContactServerChanged(int num);

    public void resetState();
}
