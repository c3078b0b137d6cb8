/*
 * Strategy used by the engine and executor to defer, limit and collect tasks by id.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import java.util.Set;

public interface TaskStrategy {
    boolean isTaskEnabled(int taskId);

    boolean isTaskAllowedToday(int taskId);

    Set<BgTaskBase> getTasksForCommand(int postTaskId);
}
