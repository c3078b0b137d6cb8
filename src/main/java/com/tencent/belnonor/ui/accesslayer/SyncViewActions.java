package com.tencent.belnonor.ui.accesslayer;

/**
 * 同步界面
 *
 */
public interface SyncViewActions {
    /**
     * 获取本地联系人数量
     *
     * @return 本地联系人数量
     */
    int getLocalContactNum();

    /**
     * 设置进度和总量
     */
    void setProgress(int progress, int total);

    /**
     * 是否正在进行同步
     */
    boolean isSyncing();

    /**
     * 界面onStart时刷新
     */
    void cancel();

    /**
     * 界面onResume时刷新
     */
    void start();

    /**
     * 释放界面
     */
    void release();

    //云端因同步带来的添加数量
    void setServerAddNum(int num);

    //显示在界面右下角的 文字标题
    void showMessage(int msgId);

    //云端因同步带来的修改数量
    void setServerModifyNum(int num);

    //设置云端联系人数量
    void setCloudContactNum(int num);

    // 获取云端联系人数量
    int getCloudContactNum();

    // 设置异常联系人数量
    void setChangedNum(int num);

    /**
     * 设置本地联系人数量
     */
    void setLocalContactNum(int num);

    /**
     * 设置本地删除数量
     */
    void setDeletedNum(int num);

    /**
     * 重置界面
     */

    void reset();

    /**
     * 获取本地删除数量
     */

    int getDeletedNum();
    /**
     * 设置本地新增数量
     */
    void setAddedNum(int num);

    /**
     * 设置是否正在同步
     */
    void setSyncing(boolean syncing);
}
