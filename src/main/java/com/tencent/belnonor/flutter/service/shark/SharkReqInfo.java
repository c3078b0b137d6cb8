package com.tencent.belnonor.flutter.service.shark;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

/**
 * Request from Flutter. reqBuffer holds the serialized request struct with one Integer per byte,
 * and it is converted back with ByteArrayUtil.toByteArray. An empty buffer sends a null request
 * struct.
 */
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
