/*
 * Sends every stored usage report in a single call to ObteRelProtocolFacade and, when that call
 * returns 0, empties the table. Any other result keeps the rows for a later attempt. Errors are
 * logged and never thrown.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class ObteRelUsageUploader {

    public void upload() {
        try {
            List<ReportInfo> allLogLs = new ObteRelUsageInfoDao(
                                            ContextHolder.context).queryAll();
            // A null result, from a query failure, or an empty list sends nothing.
            if (allLogLs != null
                    && allLogLs.size() > 0) {
                int ret = ObteRelProtocolFacade.queryProtocolItems(allLogLs);
                if (ret == 0) {
                    Logger.i(
                            "ObteRelUsageInfoUploadModel", "exeUpload success");
                    // deleteAll removes every row, including any inserted after queryAll ran, not
                    // just the ones sent.
                    clearUploaded();
                } else {
                    Logger.i(
                            "ObteRelUsageInfoUploadModel", "exeUpload fail");
                }
            }
        } catch (Throwable t) {
            Logger.e("ObteRelUsageInfoUploadModel", "uploadImmediately() t = " + t.toString());
        }
    }

    private final void clearUploaded() {
         new ObteRelUsageInfoDao(ContextHolder.context).deleteAll();
    }

}
