package com.tencent.belnonor.common.galrodor.business.lotteryactivity;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * The lottery (festival) activity command as the server sends it (see
 * GalroDorLotteryActivityObsv): its time window in seconds, whether it is on, the title and
 * subtitle, the image, the page it opens, and an optional button with its own link.
 */
public class DetailEntry {
    public long startTime;
    public long endTime;
    public boolean enabled;
    public String titleText;
    public String subtitle;
    public String imageUrl;
    public String jumpUrl;
    public String buttonText;
    public String buttonUrl;

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry galroDor;
}
