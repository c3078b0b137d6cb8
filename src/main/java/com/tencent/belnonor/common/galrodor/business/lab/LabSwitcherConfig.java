package com.tencent.belnonor.common.galrodor.business.lab;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 实验室主开关
 */
public class LabSwitcherConfig {
    /**
     * 开始时间戳
     */
    public int startTime;
    /**
     * 结束时间戳
     */
    public int endTime;

    /**
     * 云控信息外壳
     */
    public GalroDorConfigEntry galroDor;
}
