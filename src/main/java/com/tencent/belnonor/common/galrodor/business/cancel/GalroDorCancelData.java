/*
 * Holds a cancel command's header and the four numbers parsed from it by GalroDorCancelObsv.
 */
package com.tencent.belnonor.common.galrodor.business.cancel;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class GalroDorCancelData {
    public GalroDorConfigEntry header;
    public int resultCode;
    public long cancelId;
    public int cancelType;
    public long cancelTime;
}
