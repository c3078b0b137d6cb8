package com.tencent.belnonor.common.galrodor.business.syncinitfilebackup;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * Server data param.
 */
public class SyncinitFileBackupParams {
    /**
     * Start time
     */
    public long startTime;

    /**
     * End time
     */
    public long endTime;

    /**
     * Whether the switch is open, true is open, false is not open
     */

    public boolean open = false;

    /**
     * 云端下发数据对象
     */
    public GalroDorConfigEntry cmdObject;
}
