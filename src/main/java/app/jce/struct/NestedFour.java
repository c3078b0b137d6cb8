/*
 * Holds an optional QuadVersionStruct under JCE tag 0 and an optional VersionRangeStruct under tag
 * 1. Each is written only when non-null, and either may be absent when read.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NestedFour extends PrileLia {
    public NestedFour()
    {
        quadVersion = null;
        versionRange = null;
    }

    public PrileLia newInit()
    {
        return new NestedFour();
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        quadVersion = (QuadVersionStruct)jceinputstream.read(defaultQuadVersion, 0, false);
        versionRange = (VersionRangeStruct)jceinputstream.read(defaultVersionRange, 1, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(quadVersion != null)
            jceoutputstream.write(quadVersion, 0);
        if(versionRange != null)
            jceoutputstream.write(versionRange, 1);
    }

    public QuadVersionStruct quadVersion;
    /**
     * Each static template sits next to its field. They are built once in the static block and
     * passed to every read.
     */
    static QuadVersionStruct defaultQuadVersion;
    public VersionRangeStruct versionRange;
    static VersionRangeStruct defaultVersionRange;

    static 
    {
        defaultQuadVersion = new QuadVersionStruct();
        defaultVersionRange = new VersionRangeStruct();
    }
}
