package com.tencent.belnonor.common.galrodor.business.mainbg;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 主背景图的配置信息
 */
public class MainBgParams {
    /**
     * 开始时间戳，单位毫秒，默认0
     */
    public long startTime = 0;
    /**
     * 结束时间戳，单位毫秒，默认0
     */
    public long endTime = 0;
    /**
     * 图片地址，下载到本地使用
     */
    public String bgUrl = "";
    /**
     * 存放到本地的文件路径
     */
    public String filePath = "";
    /**
     * 云控信息外壳
     */
    public GalroDorConfigEntry galroDor;
}
