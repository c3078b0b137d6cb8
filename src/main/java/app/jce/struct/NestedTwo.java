/*
 * Holds an optional SortableInfoStruct under JCE tag 0 and an optional IntHolder under tag 1. It
 * appears as tag 2 inside ComplexRecord.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NestedTwo extends PrileLia {
    public NestedTwo()
    {
        sortableInfo = null;
        intHolder = null;
    }

    public PrileLia newInit()
    {
        return new NestedTwo();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        sortableInfo = (SortableInfoStruct)jceinputstream.read(defaultSortableInfo, 0, false);
        intHolder = (IntHolder)jceinputstream.read(defaultIntHolder, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(sortableInfo != null)
            jceoutputstream.write(sortableInfo, 0);
        // An IntHolder whose count is 0 is still written here as tag 1. Its own writeTo emits no
        // inner field, so it decodes as an empty struct.
        if(intHolder != null)
            jceoutputstream.write(intHolder, 1);
    }

    public SortableInfoStruct sortableInfo;
    static SortableInfoStruct defaultSortableInfo;
    public IntHolder intHolder;
    static IntHolder defaultIntHolder;

    static 
    {
        defaultSortableInfo = new SortableInfoStruct();
        defaultIntHolder = new IntHolder();
    }
}
