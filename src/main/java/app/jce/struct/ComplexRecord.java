/*
 * Bundles an int code with four nested structs, NestedOne to NestedFour, under JCE tags 0 to 4.
 * Every tag is optional on read. Each nested struct is written only when non-null, while the code
 * is always written.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ComplexRecord extends PrileLia {    public ComplexRecord()
    {
        code = 0;
        first = null;
        second = null;
        third = null;
        fourth = null;
    }    public int code;
    public NestedOne first;
    public NestedTwo second;
    public NestedThree third;
    public NestedFour fourth;

    public void readFrom(JceInputStream jceinputstream)
    {
        // A missing tag 0 leaves code unchanged, because its current value is passed as the
        // default.
        code = jceinputstream.read(code, 0, false);
        first = (NestedOne)jceinputstream.read(defaultFirst, 1, false);
        second = (NestedTwo)jceinputstream.read(defaultSecond, 2, false);
        third = (NestedThree)jceinputstream.read(defaultThird, 3, false);
        fourth = (NestedFour)jceinputstream.read(defaultFourth, 4, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(code, 0);
        if(first != null)
            jceoutputstream.write(first, 1);
        if(second != null)
            jceoutputstream.write(second, 2);
        if(third != null)
            jceoutputstream.write(third, 3);
        if(fourth != null)
            jceoutputstream.write(fourth, 4);
    }

    /**
     * Shared templates for tags 1 to 4, each naming the nested type to decode.
     */
    static NestedOne defaultFirst;
    static NestedTwo defaultSecond;
    static NestedThree defaultThird;
    static NestedFour defaultFourth;

    static 
    {
        defaultFirst = new NestedOne();
        defaultSecond = new NestedTwo();
        defaultThird = new NestedThree();
        defaultFourth = new NestedFour();
    }
}
