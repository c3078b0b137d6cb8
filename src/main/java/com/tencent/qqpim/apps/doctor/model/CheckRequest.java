package com.tencent.qqpim.apps.doctor.model;

/**
 * @desc : 检查请求
 */
public class CheckRequest {
    /**
     * 当前检查项索引
     */
    public int index;
    /**
     * 前一个检测项流程控制标记
     */
    public FlowControl next;

    /**
     * 检查的上下文对象
     */
    public CheckContext context;
}
