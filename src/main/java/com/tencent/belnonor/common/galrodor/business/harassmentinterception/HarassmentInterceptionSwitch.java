/*
 * Holds one harassment-interception setting with its validity window. The field defaults are also
 * the fallbacks when the command leaves a limit blank.
 */
package com.tencent.belnonor.common.galrodor.business.harassmentinterception;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class HarassmentInterceptionSwitch {
    public GalroDorConfigEntry galroDorObject;
    public long startTime;
    public long endTime;

    public boolean switchOn = false;

    public int syncTimesBeforeRecommendLimit = 2;

    public int daysBetweenRecommendLimits = 30;
}
