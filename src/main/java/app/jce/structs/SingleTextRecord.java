/*
 * Serializes one optional string at tag 0: a null text writes nothing, and readFrom accepts input
 * with no tag 0.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SingleTextRecord extends PrileLia {
    public String text = "";

    public SingleTextRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.text != null) {
            jceOutputStream.write(this.text, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.text = jceInputStream.readString(0, false);
    }
}
