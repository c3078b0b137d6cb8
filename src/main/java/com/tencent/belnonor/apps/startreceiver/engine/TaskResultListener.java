package com.tencent.belnonor.apps.startreceiver.engine;

import app.task.BgTaskResult;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 该接口的任意实现，都能接收一个后台结果结果
 */
public interface TaskResultListener {
    /**
     * 当一个后台任务有结果返回时，会把这里定义的回调去执行
     *
     * @param task   任务本身
     * @param result 执行的结果
     */
    public void onTaskResult(BgTaskBase task, BgTaskResult result);
}
