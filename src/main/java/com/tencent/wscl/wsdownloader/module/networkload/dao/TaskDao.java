package com.tencent.wscl.wsdownloader.module.networkload.dao;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

public interface TaskDao<T extends NetworkLoadTask> {
    /**
     * 设置apk存贮目录
     */
    void setApkDir(String apkDir);

    /**
     * 删除任务
     */
    boolean removeTask(T task);

    /**
     * 添加多个待下载任务
     */
    boolean addTasks(List<T> tasks);

    /**
     * 批量添加网络加载任务
     *
     * @param tasks     任务队列
     * @param batchSize 分批大小
     * @return 是否添加成功
     */
    boolean addTaskBatch(List<T> tasks, int batchSize);

    void clear();

    /**
     * 添加任务
     */
    boolean addTask(T task);

    /**
     * 删除多个任务
     */
    boolean removeTasks(List<T> tasks);

    /**
     * 加载下载任务配置文件
     *
     * @return 下载任务队列
     */
    List<T> loadTasks();
}
