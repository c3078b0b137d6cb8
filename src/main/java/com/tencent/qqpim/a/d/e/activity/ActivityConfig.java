package com.tencent.qqpim.a.d.e.activity;

import com.tencent.qqpim.config.model.ConfigFileContent;

import java.util.List;

/**
 * 系统活动实体
 */
public class ActivityConfig extends ConfigFileContent{
    /** 活动入口的开始时间 */
    public long startTime;
    /** 活动入口的结束时间 */
    public long endTime;
    /** 活动列表 */
    public List<ActivityEntry> entries;
}
