package com.tencent.belnonor.common.galrodor.business.imageads;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * An image ad command as the server sends it (see GalroDorImageAdsObsv): image link, template,
 * ad type, sequence id and parameters, plus the ad id taken from the command.
 */
public class ImageAdsData {
    public String adUrl;
    public String adTemplate;
    public int adType;
    public long sequenceId;
    public String adParams;
    public long adId;

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry configEntry;
}
