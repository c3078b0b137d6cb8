/*
 * Wraps one int under optional JCE tag 0.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntHolder extends PrileLia {
    public IntHolder()
    {
        count = 0;
    }

    public PrileLia newInit()
    {
        return new IntHolder();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        count = jceinputstream.read(count, 0, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // A count of 0 writes no field at all, so the encoded struct is empty and decodes back to
        // 0 on a fresh instance.
        if(count != 0)
            jceoutputstream.write(count, 0);
    }

    public int count;
}
