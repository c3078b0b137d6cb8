package com.tencent.belnonor.common.galrodor.business.splashscreen;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * The splash screen command as the server sends it (see GalroDorSplashScreenObsv): whether it is
 * on, its time window, how it opens, the background colour, the image, the web page with its own
 * image, and how long it stays.
 */
public class SplashScreenCmd {
    public boolean enabled;
    public long startTime;
    public long endTime;
    public long openMode;
    /**
     * ARGB colour read from hex text.
     */
    public long bgColor;
    public String imageUrl;
    public String webUrl;
    public long duration;
    public String webImageUrl;

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry galroDor;
}
