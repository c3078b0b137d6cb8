/*
 * Holds an optional KeyStruct under JCE tag 0 and an optional LongRecord under tag 1, each written
 * only when non-null. It appears as tag 3 inside ComplexRecord.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NestedThree extends PrileLia {
    public NestedThree()
    {
        keyInfo = null;
        longRecord = null;
    }

    public PrileLia newInit()
    {
        return new NestedThree();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        keyInfo = (KeyStruct)jceinputstream.read(defaultKeyInfo, 0, false);
        longRecord = (LongRecord)jceinputstream.read(defaultLongRecord, 1, false);
    }

    /**
     * Skipping a null field leaves its tag absent, which readFrom accepts because both tags are
     * optional.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(keyInfo != null)
            jceoutputstream.write(keyInfo, 0);
        if(longRecord != null)
            jceoutputstream.write(longRecord, 1);
    }

    public KeyStruct keyInfo;
    static KeyStruct defaultKeyInfo;
    public LongRecord longRecord;
    static LongRecord defaultLongRecord;

    /**
     * Templates are created once when the class loads and passed to each readFrom call.
     */
    static 
    {
        defaultKeyInfo = new KeyStruct();
        defaultLongRecord = new LongRecord();
    }
}
