/*
 * Holds one health-entry window (start and end in epoch milliseconds), the flag that applies
 * inside it, and the config entry of the command that set it. toString prints only the first
 * three.
 */
package com.tencent.belnonor.common.galrodor.business.health;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/*
 * 健康入口信息
 */
public class HealthEntryInfo {

    public long startTime;

    public long endTime;

    public boolean enabled;

    public GalroDorConfigEntry cmdInfo;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(startTime).append(" ").append(endTime).append(" ").append(enabled).append("]");
        return builder.toString();
    }

}
