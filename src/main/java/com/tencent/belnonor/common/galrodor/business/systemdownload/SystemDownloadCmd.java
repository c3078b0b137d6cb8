/*
 * Holds a parsed download command: a flag defaulting to false, a millisecond window, and the
 * attached config entry.
 */
package com.tencent.belnonor.common.galrodor.business.systemdownload;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class SystemDownloadCmd {

    public GalroDorConfigEntry galroDor;
    public boolean enabled = false;
    public long startTime;
    public long endTime;
}
