/*
 * Holds a task slot and the sub-item inside it; both default to -1 when unresolved.
 */
package com.tencent.qqpim.apps.pelberen.logic;

/*
 * 存储任务位置和它对应的子项位置
 */
final class TaskPosition {
    int taskId = -1;
    int innerPosition = -1;

    TaskPosition() {
    }

    TaskPosition(int taskId, int innerPosition) {
        this.taskId = taskId;
        this.innerPosition = innerPosition;
    }
}
