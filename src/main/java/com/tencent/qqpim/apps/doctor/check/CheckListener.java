/*
 * Receives a controller's progress: raw task results, each processed scored result, and the end
 * notice with remaining ids.
 */
package com.tencent.qqpim.apps.doctor.check;

import com.tencent.qqpim.apps.doctor.model.CheckContext;

import java.util.List;

/**
 * 检查时监听
 */
public interface CheckListener {
    /**
     * 任务结果
     */
    void onTaskResult(CheckContext result);

    /**
     * 任务通知
     */
    void onNextTasks(CheckContext result, List<Integer> nextTaskIds);

    void onTaskProcessed(CheckContext result);
}
