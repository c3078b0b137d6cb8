package com.tencent.qqpim.apps.doctor.model;

/**
 * @desc : 监测上下文
 */
public class CheckContext {
    /**
     * 是否跳过打分
     */
    public boolean skipped;

    /**
     * 当前计数
     */
    public int current;

    /**
     * 一般范围的最大值
     */
    public int max;

    /**
     * 总值
     */
    public int total;
}
