/*
 * Parsed from a requestShark message. reqBuffer holds the request bytes as an Integer list, which
 * SharkService converts with ByteArrayConverter.toByteArray before decoding, and jceInfo.cmd picks
 * the struct type.
 */
package com.tencent.flutter.service.shark;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class SharkReqInfo {
    ServiceHeadInfo headInfo;
    List<Integer> reqBuffer;
    SharkJceInfo jceInfo;

    public SharkReqInfo(ServiceHeadInfo headInfo, List<Integer> reqBuffer, SharkJceInfo jceInfo) {
        this.headInfo = headInfo;
        this.reqBuffer = reqBuffer;
        this.jceInfo = jceInfo;
    }

    @Override
    public String toString() {
        return "SharkReqInfo{" +
                "headInfo=" + headInfo +
                ", reqBuffer=" + reqBuffer +
                ", jceInfo=" + jceInfo +
                '}';
    }
}
