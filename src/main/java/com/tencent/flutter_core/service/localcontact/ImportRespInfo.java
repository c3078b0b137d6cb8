/*
 * Carries the import result code: 0 on success and -1 on failure.
 */
package com.tencent.flutter_core.service.localcontact;

public class ImportRespInfo {
    int resultCode;

    public ImportRespInfo(int resultCode) {
        this.resultCode = resultCode;
    }

}
