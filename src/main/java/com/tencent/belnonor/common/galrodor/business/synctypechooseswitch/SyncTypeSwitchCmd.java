/*
 * Holds one parsed command: an epoch-second validity window, a flag, a mode, and the config entry
 * attached during handling.
 */
package com.tencent.belnonor.common.galrodor.business.synctypechooseswitch;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class SyncTypeSwitchCmd {
    public GalroDorConfigEntry galroDor;

    /** 开始时间 */
    public long startTime;
    /** 结束时间 */
    public long endTime;
    /** 开关 */
    public boolean enabled;
    /** 模式 */
    public int mode;
}
