/*
 * Enum of task operations; copyValues hands out a fresh array of the constants.
 */
package com.tencent.qqpim.apps.obterel.download.model;

/**
 * 任务操作
 */
public enum TaskAction {
    ADD_NORMAL_TASK, ADD_HIGHT_TASK, ADD_PREDOWNLOAD_TASK, PAUSE, CANCEL, INSTALL_SUCCESS;

    public static TaskAction[] copyValues() {
        return values().clone();
    }
}
