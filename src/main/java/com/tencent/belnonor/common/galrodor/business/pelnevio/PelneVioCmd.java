/*
 * Starts disabled; its start and end times are compared with epoch seconds when read back.
 */
package com.tencent.belnonor.common.galrodor.business.pelnevio;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class PelneVioCmd {

    public boolean enabled;

    public long startTime;
    public long endTime;

    public GalroDorConfigEntry galroDor;

    public PelneVioCmd() {
        enabled = false;
    }
}
