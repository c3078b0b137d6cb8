/*
 * Holds the account bytes as converted to an Integer list by ByteArrayConverter.
 */
package com.tencent.flutter.service.account;

import java.util.List;

public class GetWupAccInfoRespInfo {
    List<Integer> respBuffer;

    public GetWupAccInfoRespInfo(List<Integer> respBuffer) {
        this.respBuffer = respBuffer;
    }
}
