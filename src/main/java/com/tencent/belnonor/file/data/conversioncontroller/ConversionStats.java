/*
 * Sends conversion statistics through SoftUseUploadController, with the item type as the only
 * string parameter; reportResult chooses its counter by whether the item ever failed (isRetry).
 */
package com.tencent.belnonor.file.data.conversioncontroller;

import app.report2.SoftUseUploadController;

public class ConversionStats {

    public static void reportFailure(ConversionItem item) {
        SoftUseUploadController.reportStringParams(36861, false, new String[]{String.valueOf(item.type)});
    }

    public static void reportResult(ConversionItem convertItem) {
        if (convertItem.isRetry) {
            SoftUseUploadController.reportStringParams(36862, false, new String[]{String.valueOf(convertItem.type)});
        } else {
            SoftUseUploadController.reportStringParams(36860, false, new String[]{String.valueOf(convertItem.type)});
        }
    }
}
