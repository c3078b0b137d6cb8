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
};
