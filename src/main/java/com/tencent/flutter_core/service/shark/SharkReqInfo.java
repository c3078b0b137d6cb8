/*
 * Request parsed from Flutter JSON: header, request bytes and JCE command info. toString lists all
 * three for logging.
 */
package com.tencent.flutter_core.service.shark;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

public class SharkReqInfo {
    ServiceHeadInfo headInfo;
    /**
     * Request bytes as a list of integers; SharkService turns them into a byte array with
     * ByteArrayUtils.toBytes.
     */
    List<Integer> reqBuffer;
    SharkJceInfo jceInfo;

    public SharkReqInfo(ServiceHeadInfo headInfo, List<Integer> reqBuffer, SharkJceInfo sharkJceInfo) {
        this.headInfo = headInfo;
        this.reqBuffer = reqBuffer;
        this.jceInfo = sharkJceInfo;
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
