/*
 * Response body for getWupAccInfo, holding the account proto bytes as integers.
 */
package com.tencent.flutter_core.service.account;

import java.util.List;

public class GetWupAccInfoRespInfo {

    List<Integer> respBuffer;

    public GetWupAccInfoRespInfo(List<Integer> respBuffer) {
        this.respBuffer = respBuffer;
    }

}
