/*
 * Implements PacketCodec as a thin layer over PackageUtil that adds an outer Base64 pass around
 * each whole Jce envelope, on top of the Base64 that PackageUtil applies to the body inside. The
 * decode methods return null for null or empty input. encodeRequest logs any Throwable and returns
 * null, whereas encodeHelloBody lets exceptions propagate.
 */
package com.tencent.belnonor.transfer.services.cache.protocol;

import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import wire.ResponseEnvelope;
import wire.WirePacket;

public class ProtocolProcessImpl implements PacketCodec {
    @Override
    public RequestPacket decodeHeader(final byte[] packageData) {
        RequestPacket p = null;
        // An empty array is treated like null; the outer Base64 is removed here so that
        // PackageUtil.unpack receives raw Jce bytes.
        if (packageData != null && packageData.length != 0) {
            byte[] decodeData = Base64Util.decode(packageData);
            p = PackageUtil.unpack(decodeData);
        }
        return p;
    }

    @Override
    public HeaderPacket decodeResponse(final byte[] packageData,
            final RequestMethod method) {
        HeaderPacket requestPacket = null;
        if (packageData != null && packageData.length != 0) {
            byte[] decodeData = Base64Util.decode(packageData);
            // method must name the request this response answers, since PackageUtil picks the body
            // reader from it.
            requestPacket = PackageUtil.unpackMethod(decodeData, method);
        }
        return requestPacket;
    }

    @Override
    public byte[] encodeRequest(final RequestMethod method,
            final RequestInfo requestInfo, final Object body) {
        byte[] res = null;
        try {
            WirePacket wirePacket = PackageUtil.buildPackage(method,
                    requestInfo, body);

            // Catching Throwable also covers a ClassCastException from a body of the wrong type
            // for the method.
            res = Base64Util.encode(wirePacket.toByteArray());
        } catch (Throwable e) {
            Logger.i("ProtocolProcess", "error = " + e.toString());
        }
        return res;
    }

    @Override
    public byte[] encodeHelloBody(final RequestMethod method,
            final TransferHeader requestInfo, final Object body) {
        // Packs a response envelope for whatever method is passed in, not only hello, and catches
        // nothing.
        ResponseEnvelope methodPacket = PackageUtil.buildMethodPacket(method,
                requestInfo, body);
        byte[] res = Base64Util.encode(methodPacket.toByteArray());
        return res;
    }
}
