/*
 * Carries a base-data command's header and report items; reportItems is package-private and is set
 * by BaseDataCmdObsv in this package.
 */
package com.tencent.belnonor.common.galrodor.business.basedatareportcontrl;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

public class BaseDataReportData {

    public GalroDorConfigEntry header;

    List<String> reportItems;

}
