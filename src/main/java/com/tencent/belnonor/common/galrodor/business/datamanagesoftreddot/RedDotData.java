package com.tencent.belnonor.common.galrodor.business.datamanagesoftreddot;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 查看集中管理软件是否显示小红点
 */
public class RedDotData {

    /**
     * 功能是否开启
     */
    public boolean enabled = false;

    /**
     * 开始时间(毫秒)
     */
    public long startTime = 0;

    /**
     * 结束时间(毫秒)
     */
    public long endTime = 0;

    /**
     * 云指令配置信息
     */
    public GalroDorConfigEntry cmdObject;

}
