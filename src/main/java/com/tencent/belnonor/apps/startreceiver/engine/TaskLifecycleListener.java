package com.tencent.belnonor.apps.startreceiver.engine;

import app.task.BgTaskResult;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 通过该接口的任何实现，可以获取后台任务的相关声明周期回调
 */
public interface TaskLifecycleListener {
    /**
     * 后台任务排队之后就绪执行
     *
     * @param task 任务本身
     */
    public void onTaskStart(BgTaskBase task);

    /**
     * 后台任务执行完毕返回
     *
     * @param task   任务本身
     * @param result 执行结果
     */
    public void onTaskFinish(BgTaskBase task, BgTaskResult result);

    /**
     * 后台任务执行过程中出现异常
     *
     * @param task 任务本身
     */
    public void onTaskError(BgTaskBase task);
}
