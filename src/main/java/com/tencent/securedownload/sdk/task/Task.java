/*
 * Unit of work that TaskManager's worker runs by calling run().
 */
package com.tencent.securedownload.sdk.task;

/**
 * 任务
 */
public abstract class Task {

    public abstract void run();

}
