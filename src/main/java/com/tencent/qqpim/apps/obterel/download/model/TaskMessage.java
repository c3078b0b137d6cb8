/*
 * Holds one TaskAction plus three untyped payload slots for it.
 */
package com.tencent.qqpim.apps.obterel.download.model;

/**
 * 任务消息
 */
public class TaskMessage {

    public TaskAction action;
    public Object first;
    public Object second;
    public Object third;

}
