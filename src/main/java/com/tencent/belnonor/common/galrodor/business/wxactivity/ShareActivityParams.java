package com.tencent.belnonor.common.galrodor.business.wxactivity;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * The WeChat share activity command as the server sends it (see GalroDorWxShareActivityObsv):
 * the activity id and link, whether it shows, its title, subtitle, button text and picture, its
 * time window in seconds, and the optional tag (key, value, time, extra information).
 */
public class ShareActivityParams {
    public String activityId;
    public String linkUrl;
    public boolean showFlag;
    public String title;
    public String subTitle;
    public String buttonText;
    public String picUrl;
    public long startTime;
    public long endTime;
    public String extraKey;
    public String extraValue;
    public long extraTime;
    public String extraInfo;

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry entry;
}
