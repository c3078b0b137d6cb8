/*
 * Holds the account's proto bytes as a list of integers, sent as a JSON number array.
 */
package com.tencent.belnonor.flutter.service.account;

import java.util.List;

public class GetWupAccInfoRespInfo {
    List<Integer> respBuffer;

    public GetWupAccInfoRespInfo(List<Integer> respBuffer) {
        this.respBuffer = respBuffer;
    }
}
