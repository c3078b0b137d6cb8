package com.tencent.belnonor.common.galrodor.business.manager.object;

import java.io.Serializable;

import DorveRio.TipsInfo;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one.
 */
public class GalroDorConfigEntry implements Serializable {
    public int switchType;
    public int status;
    public long updateTime;

    public GalroDorExtraParams extraParams;
    public int priority;

    /**
     * Title and text of the command's tips (push commands show them).
     */
    public TipsInfo tipsInfo;

}
