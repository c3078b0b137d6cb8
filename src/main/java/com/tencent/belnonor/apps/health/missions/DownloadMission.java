/*
 * Mission that may carry a gold score item; hasGoldScoreInfo reports whether one is attached.
 */
package com.tencent.belnonor.apps.health.missions;

import com.tencent.belnonor.apps.goldscore.GoldScoreItem;

public class DownloadMission extends Mission {
    public GoldScoreItem goldScoreInfo;

    public boolean hasGoldScoreInfo() {
        return goldScoreInfo != null;
    }
}
