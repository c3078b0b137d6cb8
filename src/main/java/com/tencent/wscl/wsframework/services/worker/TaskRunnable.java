package com.tencent.wscl.wsframework.services.worker;

/**
 * 任务
 */
public abstract class TaskRunnable implements Runnable {
}
