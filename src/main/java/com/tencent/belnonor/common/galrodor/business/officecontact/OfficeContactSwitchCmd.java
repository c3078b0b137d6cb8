/*
 * Time-windowed switch that starts enabled, so a command whose values are missing or malformed
 * stays on.
 */
package com.tencent.belnonor.common.galrodor.business.officecontact;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class OfficeContactSwitchCmd {
    // 开关
    public boolean enabled;
    // 开始时间
    public long startTime;
    // 结束时间
    public long endTime;
    // 包装对象
    public GalroDorConfigEntry galroDor;

    public OfficeContactSwitchCmd() {
        enabled = true;
    }
}
