package com.tencent.belnonor.common.galrodor.business.adaptation;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 机型适配信息
 */
public class AdaptationInfo {

    /**
     * Filled from params 0 to 2 by GalroDorAdaptationObsv. manageObject stays null until
     * handleResult runs.
     */
    public String name = "";

    public boolean isOpen = false;

    public boolean isUse = false;

    public GalroDorConfigEntry manageObject;
}
