/*
 * Six booleans and four longs interleaved over JCE tags 0 to 9, with every tag optional on read.
 * Booleans are always written, and each long only when non-zero. Because readFrom passes the
 * current value as the default, an omitted long reads back as whatever the receiving object holds,
 * which is 0L on a fresh instance.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongFlagRecord extends PrileLia {
    public LongFlagRecord()
    {
        flagOne = false;
        ticks = 0L;
        flagTwo = false;
        ticksTwo = 0L;
        flagThree = false;
        ticksThree = 0L;
        flagFour = false;
        flagFive = false;
        ticksFour = 0L;
        flagSix = false;
    }

    public PrileLia newInit()
    {
        return new LongFlagRecord();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Read order tracks write order tag by tag. A new field needs an unused tag, because
        // renumbering would misread existing streams.
        flagOne = jceinputstream.read(flagOne, 0, false);
        ticks = jceinputstream.read(ticks, 1, false);
        flagTwo = jceinputstream.read(flagTwo, 2, false);
        ticksTwo = jceinputstream.read(ticksTwo, 3, false);
        flagThree = jceinputstream.read(flagThree, 4, false);
        ticksThree = jceinputstream.read(ticksThree, 5, false);
        flagFour = jceinputstream.read(flagFour, 6, false);
        flagFive = jceinputstream.read(flagFive, 7, false);
        ticksFour = jceinputstream.read(ticksFour, 8, false);
        flagSix = jceinputstream.read(flagSix, 9, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(flagOne, 0);
        // For example, ticks = 0L emits nothing under tag 1 and ticks = 5L emits tag 1; flagTwo
        // follows under tag 2 either way.
        if(ticks != 0L)
            jceoutputstream.write(ticks, 1);
        jceoutputstream.write(flagTwo, 2);
        if(ticksTwo != 0L)
            jceoutputstream.write(ticksTwo, 3);
        jceoutputstream.write(flagThree, 4);
        if(ticksThree != 0L)
            jceoutputstream.write(ticksThree, 5);
        jceoutputstream.write(flagFour, 6);
        jceoutputstream.write(flagFive, 7);
        if(ticksFour != 0L)
            jceoutputstream.write(ticksFour, 8);
        jceoutputstream.write(flagSix, 9);
    }

    public boolean flagOne;
    public long ticks;
    public boolean flagTwo;
    public long ticksTwo;
    public boolean flagThree;
    public long ticksThree;
    public boolean flagFour;
    public boolean flagFive;
    public long ticksFour;
    public boolean flagSix;
}
