// Stands in for the request/response packet of the outside WUP packet library (part of the JCE
// serialisation library), which no registry serves. Written from the callers in this tree: the
// named values (see UniAttribute) travel inside a JCE envelope holding version, request id,
// servant and function names; the encoded packet starts with its total length in 4 bytes
// (big-endian, the prefix included).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.HashMap;
import java.util.Map;

public class UniPacket extends UniAttribute {

    private short version = 2;
    private byte packetType;
    private int messageType;
    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private int timeout;
    private Map<String, String> context = new HashMap<String, String>();
    private Map<String, String> status = new HashMap<String, String>();

    public UniPacket() {
    }

    public UniPacket(boolean useVersion3) {
        if (useVersion3) {
            useVersion3();
        }
    }

    @Override
    public void useVersion3() {
        super.useVersion3();
        version = 3;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    @Override
    public byte[] encode() {
        if (servantName == null || servantName.isEmpty()) {
            throw new IllegalArgumentException("servantName can not be empty");
        }
        if (funcName == null || funcName.isEmpty()) {
            throw new IllegalArgumentException("funcName can not be empty");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(version, 1);
        os.write(packetType, 2);
        os.write(messageType, 3);
        os.write(requestId, 4);
        os.write(servantName, 5);
        os.write(funcName, 6);
        os.write(super.encode(), 7);
        os.write(timeout, 8);
        os.write(context, 9);
        os.write(status, 10);
        byte[] body = os.toByteArray();
        int total = body.length + 4;
        byte[] out = new byte[total];
        out[0] = (byte) (total >> 24);
        out[1] = (byte) (total >> 16);
        out[2] = (byte) (total >> 8);
        out[3] = (byte) total;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    /** Reads a packet produced by encode (length prefix included) into this packet. */
    @Override
    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            throw new IllegalArgumentException("decode buffer too short");
        }
        byte[] body = new byte[buffer.length - 4];
        System.arraycopy(buffer, 4, body, 0, body.length);
        JceInputStream is = new JceInputStream(body);
        is.setServerEncoding(encodeName);
        version = is.read(version, 1, false);
        packetType = is.read(packetType, 2, false);
        messageType = is.read(messageType, 3, false);
        requestId = is.read(requestId, 4, false);
        servantName = is.read(servantName, 5, false);
        funcName = is.read(funcName, 6, false);
        byte[] attributes = is.read(new byte[0], 7, true);
        timeout = is.read(timeout, 8, false);
        HashMap<String, String> proto = new HashMap<String, String>();
        proto.put("", "");
        Map<String, String> ctx = (Map<String, String>) is.read(proto, 9, false);
        context = ctx != null ? ctx : new HashMap<String, String>();
        Map<String, String> st = (Map<String, String>) is.read(proto, 10, false);
        status = st != null ? st : new HashMap<String, String>();
        version3 = version == 3;
        super.decode(attributes);
    }
}
