package com.tencent.qqpim.sdk.core.sync.interfaces;

import com.tencent.belnonor.sdk.defines.SyncTask;

import java.util.List;

/**
 * 数据同步引擎
 */
public interface IDataSyncEngine {
    /**
     * 添加数据同步任务
     * 
     * @param syncTaskToAdd
     *            添加的任务
     * @return 是否添加成功
     */
    boolean addSyncTask(SyncTask syncTaskToAdd);

    /**
     * 添加数据同步任务
     * 
     * @param syncTaskListToAdd
     *            添加的任务
     * @return 是否添加成功
     */
    boolean addSyncTasks(List syncTaskListToAdd);

    /**
     * 设置数据同步必要相关信息
     */
    boolean initSyncSettings(int loginType,
                             CharSequence username,
                             CharSequence password,
                             int loginMode,
                             boolean isSlowSync);

    /**
     * 进行数据同步
     */
    List syncData();

    /**
     * 取消同步
     */
    void stopSync();

    /**
     * 获取所有的同步任务
     */
    List getAllSyncTask();
}
