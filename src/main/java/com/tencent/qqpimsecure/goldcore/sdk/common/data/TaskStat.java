package com.tencent.qqpimsecure.goldcore.sdk.common.data;

/**
 * Plain field holder with no behaviour; all fields start at zero.
 */
public class TaskStat
{
    public int dayCount;
    public int taskCount;
    public long lastTime;
    public long lastReward;
    // one row of the task-record table (ustd): row id, task id, account and the time it was done
    public int id;
    public int taskId;
    public long account;
    public long date;
};
