// Stand-in for com.tencent.tmf.push.util.JceSerializer of the TMF push SDK (not served by any
// registry): JCE structs to bytes (UTF-8 strings) and back.
package com.tencent.tmf.push.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;

public class JceSerializer {

    /** The struct's bytes; null for null or when writing fails. */
    public static byte[] serialize(PrileLia struct) {
        if (struct == null) {
            return null;
        }
        try {
            return struct.toByteArray("UTF-8");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads data into struct (into a new instance of its class when newInstance) and returns it;
     * null for empty data or when reading fails.
     */
    @SuppressWarnings("unchecked")
    public static <T extends PrileLia> T deserialize(byte[] data, T struct, boolean newInstance) {
        if (data == null || data.length == 0 || struct == null) {
            return null;
        }
        try {
            T target = struct;
            if (newInstance) {
                target = (T) struct.newInit();
                if (target == null) {
                    target = (T) struct.getClass().getDeclaredConstructor().newInstance();
                }
            }
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            target.readFrom(in);
            return target;
        } catch (RuntimeException | ReflectiveOperationException e) {
            return null;
        }
    }
}
