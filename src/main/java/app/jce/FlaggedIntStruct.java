package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FlaggedIntStruct extends PrileLia {
    public int first;
    public boolean flag;
    public int second;
    public int third;

    public FlaggedIntStruct() {
        this.first = 0;
        // flag starts true, so an unset struct writes true, not false.
        this.flag = true;
        this.second = 0;
        this.third = 0;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.first, 0);
        jceOutputStream.write(this.flag, 1);
        jceOutputStream.write(this.second, 2);
        jceOutputStream.write(this.third, 3);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.first = jceInputStream.read(this.first, 0, true);
        this.flag = jceInputStream.read(this.flag, 1, true);
        // Tags 2 and 3 are optional; when absent the current values stay, 0 for a new struct.
        this.second = jceInputStream.read(this.second, 2, false);
        this.third = jceInputStream.read(this.third, 3, false);
    }
}
