/*
 * Sends a short under JCE tag 0 and a note string under tag 1; both are always written and both
 * are required when reading.
 */
package basic;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShortNote extends PrileLia {    public ShortNote()
    {
        shortValue = 0;
        note = "";
    }    public short shortValue;
    public String note;

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(shortValue, 0);
        jceoutputstream.write(note, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // A stream missing either tag makes readFrom fail.
        shortValue = jceinputstream.read(shortValue, 0, true);
        note = jceinputstream.readString(1, true);
    }
}
