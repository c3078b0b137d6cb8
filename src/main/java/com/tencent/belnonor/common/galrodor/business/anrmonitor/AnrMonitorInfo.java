/*
 * Carries the start and end values of an ANR sampling window, plus its config entry.
 */
package com.tencent.belnonor.common.galrodor.business.anrmonitor;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class AnrMonitorInfo {

    public int startValue;

    public int endValue;

    public GalroDorConfigEntry manageObject;
}
