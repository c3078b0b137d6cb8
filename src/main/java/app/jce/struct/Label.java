/*
 * Holds one string under JCE tag 255; it is optional on read and skipped on write when null.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Label extends PrileLia {
    public Label()
    {
        label = "";
    }

    public PrileLia newInit()
    {
        return new Label();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // 255 is the largest tag the JCE header can encode.
        label = jceinputstream.readString(255, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(label != null)
            jceoutputstream.write(label, 255);
    }

    public String label;
}
