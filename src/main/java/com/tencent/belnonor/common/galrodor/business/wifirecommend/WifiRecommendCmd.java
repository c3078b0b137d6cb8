/*
 * Holds one parsed Wi-Fi recommendation: its window in epoch seconds, three switches that default
 * to off, and the config entry.
 */
package com.tencent.belnonor.common.galrodor.business.wifirecommend;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class WifiRecommendCmd {
    public long startTime = 0;
    public long endTime = 0;
    public  boolean recommendEnabled = false;
    public  boolean showDialog = false;
    public  boolean autoJoin = false;
    public GalroDorConfigEntry cmd;
}
