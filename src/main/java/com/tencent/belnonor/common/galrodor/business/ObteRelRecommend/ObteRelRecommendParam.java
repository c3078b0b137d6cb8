/*
 * Holds one parsed command: its validity window in epoch seconds, an enabled flag, and the command
 * entry filled in after a successful push.
 */
package com.tencent.belnonor.common.galrodor.business.ObteRelRecommend;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class ObteRelRecommendParam {
    public long startTime;
    public long endTime;
    public boolean enabled;
    public GalroDorConfigEntry cmd;
}
