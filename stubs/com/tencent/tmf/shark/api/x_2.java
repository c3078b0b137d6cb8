// Stand-in for com.tencent.tmf.shark.api.x_2 of the TMF shark SDK (not served by any registry; name
// as the app uses it): reads JCE bytes (UTF-8 strings) into a struct.
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;

public class x_2 {

    /**
     * Reads data into struct (into a new instance of its class when newInstance) and returns it;
     * null for empty data or when reading fails.
     */
    @SuppressWarnings("unchecked")
    public static <T extends PrileLia> T a(byte[] data, T struct, boolean newInstance) {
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
