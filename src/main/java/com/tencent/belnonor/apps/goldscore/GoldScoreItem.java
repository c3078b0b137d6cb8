/*
 * Pairs a downloadable SoftItem with its task counts and a display status that starts as NORMAL.
 */
package com.tencent.belnonor.apps.goldscore;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import model.counter.FeatureCounts;

public class GoldScoreItem {

    public enum ItemStatus {
        NORMAL,
        FINISH
    }

    ;

    public SoftItem softItem;
    public FeatureCounts missionDetail;
    public ItemStatus status = ItemStatus.NORMAL;
}
