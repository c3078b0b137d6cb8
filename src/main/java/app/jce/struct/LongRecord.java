/*
 * Three booleans and five longs over JCE tags 0 to 7, all optional on read. Booleans are always
 * written, and longs only when non-zero.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongRecord extends PrileLia {
    public LongRecord()
    {
        enabled = false;
        timeA = 0L;
        timeB = 0L;
        flagTwo = false;
        timeC = 0L;
        timeD = 0L;
        flagThree = false;
        timeE = 0L;
    }

    public PrileLia newInit()
    {
        return new LongRecord();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Each read passes the field's current value, so an absent tag keeps it unchanged; on a
        // fresh LongRecord that means false or 0L.
        enabled = jceinputstream.read(enabled, 0, false);
        timeA = jceinputstream.read(timeA, 1, false);
        timeB = jceinputstream.read(timeB, 2, false);
        flagTwo = jceinputstream.read(flagTwo, 3, false);
        timeC = jceinputstream.read(timeC, 4, false);
        timeD = jceinputstream.read(timeD, 5, false);
        flagThree = jceinputstream.read(flagThree, 6, false);
        timeE = jceinputstream.read(timeE, 7, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(enabled, 0);
        // timeA and timeB use adjacent tags 1 and 2. With both at zero, the output jumps from tag
        // 0 straight to tag 3.
        if(timeA != 0L)
            jceoutputstream.write(timeA, 1);
        if(timeB != 0L)
            jceoutputstream.write(timeB, 2);
        jceoutputstream.write(flagTwo, 3);
        if(timeC != 0L)
            jceoutputstream.write(timeC, 4);
        if(timeD != 0L)
            jceoutputstream.write(timeD, 5);
        jceoutputstream.write(flagThree, 6);
        if(timeE != 0L)
            jceoutputstream.write(timeE, 7);
    }

    public boolean enabled;
    public long timeA;
    public long timeB;
    public boolean flagTwo;
    public long timeC;
    public long timeD;
    public boolean flagThree;
    public long timeE;
}
