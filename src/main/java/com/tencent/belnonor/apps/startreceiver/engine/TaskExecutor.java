/*
 * Starts task execution and takes the listener for task start, end and result.
 */
package com.tencent.belnonor.apps.startreceiver.engine;

interface TaskExecutor {
    void execute();

    void setListener(TaskLifecycleListener listener);
}
