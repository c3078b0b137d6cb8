package com.tencent.belnonor.common.galrodor.business.installsysnotification;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 安装系统通知的云控配置
 */
public class InstallSysNotifyConfig {
    /**
     * 开关
     */
    public boolean enabled;
    /**
     * 起始时间，单位毫秒
     */
    public long startTime;
    /**
     * 结束时间，单位毫秒
     */
    public long endTime;

    /**
     * 云控信息外壳
     */
    public GalroDorConfigEntry galroDor;
}
