package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StringPairStruct extends PrileLia {

    static int cacheThird;
    static int cacheFourth;

    public String first;
    public String second;
    public int third;
    public int fourth;


    /**
     * Strings start empty rather than null.
     */
    public StringPairStruct() {
        this.first = "";
        this.second = "";
        this.third = 0;
        this.fourth = 0;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.first, 0);
        jceOutputStream.write(this.second, 1);
        jceOutputStream.write(this.third, 2);
        jceOutputStream.write(this.fourth, 3);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // All four tags are required here, so a missing one fails the read; readString takes no
        // fallback value.
        this.first = jceInputStream.readString(0, true);
        this.second = jceInputStream.readString(1, true);
        this.third = jceInputStream.read(this.third, 2, true);
        this.fourth = jceInputStream.read(this.fourth, 3, true);
    }
}
