/*
 * Holds one installer command: its window in seconds, its type code, and the config entry that
 * handleResult fills.
 */
package com.tencent.belnonor.common.galrodor.business.vivoinstaller;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class VivoInstallerCmd {
    public int startTime = 0;
    public int endTime = 0;

    public int type = 0;

    public GalroDorConfigEntry cmd;
}
