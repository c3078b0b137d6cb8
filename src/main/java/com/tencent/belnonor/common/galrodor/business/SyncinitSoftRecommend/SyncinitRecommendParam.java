/*
 * Holds one parsed command: its validity window in epoch milliseconds, an enabled flag (default
 * false), a limit (default 32) and the command entry.
 */
package com.tencent.belnonor.common.galrodor.business.SyncinitSoftRecommend;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class SyncinitRecommendParam {
    
    
    public long startTime;
    public long endTime;
    public boolean enabled = false;
    public int  limit=32;
    
    public GalroDorConfigEntry cmd;
    
}
