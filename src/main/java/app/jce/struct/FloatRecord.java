/*
 * Five booleans and three floats interleaved over JCE tags 0 to 7, all optional on read. The
 * booleans are always written, and each float is written only when it differs from 0.0F.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FloatRecord extends PrileLia {
    public FloatRecord()
    {
        active = false;
        ratio = 0.0F;
        locked = false;
        weight = 0.0F;
        hidden = false;
        pinned = false;
        scale = 0.0F;
        shown = false;
    }

    /**
     * Returns a fresh empty FloatRecord.
     */
    public PrileLia newInit()
    {
        return new FloatRecord();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        active = jceinputstream.read(active, 0, false);
        ratio = jceinputstream.read(ratio, 1, false);
        locked = jceinputstream.read(locked, 2, false);
        weight = jceinputstream.read(weight, 3, false);
        hidden = jceinputstream.read(hidden, 4, false);
        pinned = jceinputstream.read(pinned, 5, false);
        scale = jceinputstream.read(scale, 6, false);
        shown = jceinputstream.read(shown, 7, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(active, 0);
        // The test uses !=, so -0.0F also counts as zero and is dropped; it reads back as the
        // receiver's current value, which is 0.0F on a fresh object. NaN is not equal to 0 and is
        // written.
        if(ratio != 0.0F)
            jceoutputstream.write(ratio, 1);
        jceoutputstream.write(locked, 2);
        if(weight != 0.0F)
            jceoutputstream.write(weight, 3);
        jceoutputstream.write(hidden, 4);
        jceoutputstream.write(pinned, 5);
        if(scale != 0.0F)
            jceoutputstream.write(scale, 6);
        jceoutputstream.write(shown, 7);
    }

    public boolean active;
    public float ratio;
    public boolean locked;
    public float weight;
    public boolean hidden;
    public boolean pinned;
    public float scale;
    public boolean shown;
}
