/*
 * Holds one int at tag 0. readFrom passes true as the required flag, unlike the other structs
 * here, which read their fields as optional, and newInit returns a fresh instance of this type.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PlainIntStruct extends PrileLia {
    public int value = 0;

    @Override
    public PrileLia newInit() {
        return new PlainIntStruct();
    }

    @Override
    public void readFrom(JceInputStream _jis) {
        this.value = _jis.read(this.value, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream _jos) {
        _jos.write(this.value, 0);
    }
}
