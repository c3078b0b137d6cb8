/*
 * Plain mutable holder pairing a begin and end time and a percent with one config entry; it has no
 * logic.
 */
package com.tencent.belnonor.common.galrodor.business.syncinittransfer;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class TransferPercentCmd {
    public long beginTime;
    public long endTime;
    public int percent;
    public GalroDorConfigEntry galroDor;
}
