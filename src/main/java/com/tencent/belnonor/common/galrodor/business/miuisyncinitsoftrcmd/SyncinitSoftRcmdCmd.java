/*
 * Parsed command holding the flag, the raw start and end times, and the push metadata attached
 * once handled.
 */
package com.tencent.belnonor.common.galrodor.business.miuisyncinitsoftrcmd;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class SyncinitSoftRcmdCmd {
    public boolean enabled;
    public long startTime;
    public long endTime;

    GalroDorConfigEntry galroDor = null;
}
