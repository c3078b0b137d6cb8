package com.tencent.belnonor.common.galrodor.business.pdfshareactivity;

/**
 * pdf分享活动云指令数据
 */

public class PdfShareActivityData {
    /**
     * 开启类型 0关闭，1开启
     */
    public int openType = 0;
    /**
     * 跳转的网页地址url
     */
    public String jumpUrl = "";
    /**
     * 活动的截止时间
     */
    public long endTime = 0L;
    /**
     * 图片url
     */
    public String imageUrl = "";
    /**
     * 图片在pdf分享页面中的位置
     */
    public int configPos = 0;
    /**
     * 云指令结果类
     */
    public com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry baseResult;

}
