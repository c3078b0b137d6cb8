/*
 * Mutable status record: a TaskState defaulting to NORMAL, an error code and a message.
 */
package com.tencent.qqpim.apps.obterel.download.model;

public class TaskStatus {
    public TaskState state = TaskState.NORMAL;
    public int errorCode = 0;
    public String message = "";
}
