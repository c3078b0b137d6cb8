package com.tencent.wscl.wslib.codec;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs and unpacks the WUP packets exchanged with the sync servers. On the wire a packet body is
 * the Base64 text of one encoded packet, or of several packets laid end to end (each encoded
 * packet starts with its total length in 4 big-endian bytes, the prefix included). Every decode
 * failure is logged and returned as null instead of thrown.
 */
public final class PacketCodec {

    private static final String TAG = "PacketCodec";

    private static final String ENCODING = "UTF-8";

    private PacketCodec() {
    }

    /**
     * Turns one encoded packet into the body that is posted.
     */
    public static byte[] encode(byte[] packet) {
        return Base64Util.encode(packet);
    }

    /**
     * Puts several encoded packets into one body, in the given order, so one request carries them
     * all. The reply is read back with {@link #split(byte[])}.
     */
    public static byte[] merge(byte[]... packets) {
        if (packets == null || packets.length == 0) {
            return null;
        }
        int total = 0;
        for (byte[] packet : packets) {
            if (packet == null) {
                return null;
            }
            total += packet.length;
        }
        byte[] joined = new byte[total];
        int offset = 0;
        for (byte[] packet : packets) {
            System.arraycopy(packet, 0, joined, offset, packet.length);
            offset += packet.length;
        }
        return encode(joined);
    }

    /**
     * Reads one packet from a received body. Returns null for a null body or one that does not
     * decode.
     */
    public static UniPacket decode(byte[] data) {
        byte[] raw = Base64Util.decode(data);
        if (raw == null) {
            return null;
        }
        return decodeRaw(raw);
    }

    /**
     * Reads the value stored under name in the packet of a received body, in the type of proto.
     * Returns null when the body does not decode or the value is absent or of another type.
     */
    public static Object decode(byte[] data, String name, Object proto) {
        if (data == null || name == null || proto == null) {
            return null;
        }
        UniPacket packet = decode(data);
        if (packet == null) {
            return null;
        }
        try {
            return packet.getByClass(name, proto);
        } catch (Exception e) {
            Logger.e(TAG, "decode() get " + name + ": " + e.toString());
            return null;
        }
    }

    /**
     * Same as {@link #decode(byte[], String, Object)} for the value the servers reply under "resp".
     */
    public static Object decodeResponse(byte[] data, Object proto) {
        return decode(data, "resp", proto);
    }

    /**
     * Reads a bare named-value container (no packet header) from a received body.
     */
    public static UniAttribute decodeAttribute(byte[] data) {
        byte[] raw = Base64Util.decode(data);
        if (raw == null) {
            return null;
        }
        UniAttribute attribute = new UniAttribute();
        attribute.setEncodeName(ENCODING);
        try {
            attribute.decode(raw);
        } catch (Exception e) {
            Logger.e(TAG, "decodeAttribute() " + e.toString());
            return null;
        }
        return attribute;
    }

    /**
     * Reads every packet of a received body that carries several packets end to end. A packet
     * that does not decode is left out; reading stops at a length prefix that does not fit.
     * Returns null when the body itself does not decode.
     */
    public static List<UniPacket> split(byte[] data) {
        byte[] raw = Base64Util.decode(data);
        if (raw == null) {
            return null;
        }
        List<UniPacket> packets = new ArrayList<UniPacket>();
        int offset = 0;
        while (offset + 4 <= raw.length) {
            int length = ((raw[offset] & 0xff) << 24) | ((raw[offset + 1] & 0xff) << 16)
                    | ((raw[offset + 2] & 0xff) << 8) | (raw[offset + 3] & 0xff);
            if (length < 4 || offset + length > raw.length) {
                Logger.e(TAG, "split() bad length " + length + " at " + offset);
                break;
            }
            byte[] one = new byte[length];
            System.arraycopy(raw, offset, one, 0, length);
            UniPacket packet = decodeRaw(one);
            if (packet != null) {
                packets.add(packet);
            }
            offset += length;
        }
        return packets;
    }

    private static UniPacket decodeRaw(byte[] raw) {
        UniPacket packet = new UniPacket();
        packet.setEncodeName(ENCODING);
        try {
            packet.decode(raw);
        } catch (Exception e) {
            Logger.e(TAG, "decode() " + e.toString());
            return null;
        }
        return packet;
    }
}
