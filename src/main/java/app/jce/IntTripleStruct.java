package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntTripleStruct extends PrileLia {

    public int first;
    public int second;
    public int third;

    public IntTripleStruct() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }

    /**
     * Tags 1 to 3 must match readFrom and the peer's layout; tag 0 is unused.
     */
    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.first, 1);
        jceOutputStream.write(this.second, 2);
        jceOutputStream.write(this.third, 3);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // All three are required, so a missing tag fails the read.
        this.first = jceInputStream.read(this.first, 1, true);
        this.second = jceInputStream.read(this.second, 2, true);
        this.third = jceInputStream.read(this.third, 3, true);
    }
}
