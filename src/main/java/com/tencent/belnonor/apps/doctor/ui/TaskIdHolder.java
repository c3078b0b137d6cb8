/*
 * Mutable holder for a single public int task ID, which starts at 0.
 */
package com.tencent.belnonor.apps.doctor.ui;

public class TaskIdHolder {
    public int taskId;
}
