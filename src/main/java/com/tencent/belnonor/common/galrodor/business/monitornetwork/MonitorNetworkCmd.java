/*
 * Integer bounds parsed from a push command, plus its push metadata.
 */
package com.tencent.belnonor.common.galrodor.business.monitornetwork;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class MonitorNetworkCmd {

    public int minValue;
    public int maxValue;

    public GalroDorConfigEntry galroDor;
}
