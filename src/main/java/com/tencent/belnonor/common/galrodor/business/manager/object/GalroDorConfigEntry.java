package com.tencent.belnonor.common.galrodor.business.manager.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one.
 */
public class GalroDorConfigEntry implements Serializable {
    public int switchType;
    public int status;
    public long updateTime;

    public GalroDorExtraParams extraParams;
    public int priority;

}
