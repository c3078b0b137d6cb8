package com.tencent.belnonor.common.galrodor.business.filetoolbanner;

import java.util.Date;

/**
 * 文件工具banner
 *
 */
public class GalroDorToolBanner {
    /**
     * Seconds, as compared with currentTimeMillis() / 1000 in GalroDorToolBannerObsv.
     */
    public long startTime;
    public long endTime;
    public int freeSwitch;
    public String bannerPictureUrl;
    /**
     * GalroDorToolBannerObsv never sets the title, subtitle or jump URL, so they stay null unless
     * assigned elsewhere.
     */
    public String bannerMainTitle;
    public String bannerSubtitle;
    public String bannerJumpUrl;


    @Override
    public String toString() {
        return "GalroDorToolBanner{" +
                "startTime=" + new Date(startTime * 1000L) +
                ", endTime=" + new Date(endTime * 1000L) +
                ", freeSwitch=" + freeSwitch +
                ", bannerPictureUrl='" + bannerPictureUrl + '\'' +
                ", bannerMainTitle='" + bannerMainTitle + '\'' +
                ", bannerSubtitle='" + bannerSubtitle + '\'' +
                ", bannerJumpUrl='" + bannerJumpUrl + '\'' +
                '}';
    }
}
