/*
 * Holds an optional NameStruct under JCE tag 0 and an optional Label under tag 1, writing each
 * only when non-null.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NestedOne extends PrileLia {
    public NestedOne()
    {
        nameInfo = null;
        label = null;
    }

    public PrileLia newInit()
    {
        return new NestedOne();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        nameInfo = (NameStruct)jceinputstream.read(defaultNameInfo, 0, false);
        // The Label nested here carries its own string under its inner tag 255; tag 1 is the outer
        // tag for the whole struct.
        label = (Label)jceinputstream.read(defaultLabel, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(nameInfo != null)
            jceoutputstream.write(nameInfo, 0);
        if(label != null)
            jceoutputstream.write(label, 1);
    }

    public NameStruct nameInfo;
    static NameStruct defaultNameInfo;
    public Label label;
    static Label defaultLabel;

    static 
    {
        defaultNameInfo = new NameStruct();
        defaultLabel = new Label();
    }
}
