/*
 * Carries one parsed command: an epoch-second validity window, a flag, a mode, a limit, and the
 * config entry attached on handling.
 */
package com.tencent.belnonor.common.galrodor.business.syncresultgdt;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class SyncResultGdtCmd {

    /** 开始时间 */
    public long startTime;
    /** 结束时间 */
    public long endTime;
    /** 开关 */
    public boolean enabled;
    /** 模式 */
    public int mode;
    public int limit;

    public GalroDorConfigEntry galroDor;
}
