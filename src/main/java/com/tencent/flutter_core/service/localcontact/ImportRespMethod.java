/*
 * Reply body for an import. It holds the request's head info and the result, and is serialized to
 * JSON for the channel reply.
 */
package com.tencent.flutter_core.service.localcontact;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class ImportRespMethod {
    ServiceHeadInfo headInfo;
    ImportRespInfo respInfo;

    public ImportRespMethod(ServiceHeadInfo headInfo, ImportRespInfo respInfo) {
        this.headInfo = headInfo;
        this.respInfo = respInfo;
    }
}
