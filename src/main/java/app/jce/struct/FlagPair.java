/*
 * Two booleans under JCE tags 0 and 1, both optional on read and both always written.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FlagPair extends PrileLia {
    public FlagPair()
    {
        enabled = false;
        // visible starts true, so reading a stream that lacks tag 1 into a fresh FlagPair leaves
        // visible true.
        visible = true;
    }

    public PrileLia newInit()
    {
        return new FlagPair();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        enabled = jceinputstream.read(enabled, 0, false);
        visible = jceinputstream.read(visible, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(enabled, 0);
        jceoutputstream.write(visible, 1);
    }

    public boolean enabled;
    public boolean visible;
}
