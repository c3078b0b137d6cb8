/*
 * Jce-serialized pair of a name (tag 0) and a VipStatusInfo (tag 1), both required when read.
 * cache_info is the shared prototype instance that read uses for the struct type.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipStruct extends PrileLia {

    static VipStatusInfo cache_info = new VipStatusInfo();
    public String name = "";
    public VipStatusInfo info = null;

    @Override
    public void readFrom(JceInputStream jceinputstream) {
        name = jceinputstream.readString(0, true);
        info = (VipStatusInfo) jceinputstream.read(cache_info, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream) {

        jceoutputstream.write(name, 0);
        jceoutputstream.write(info, 1);

    }
}
