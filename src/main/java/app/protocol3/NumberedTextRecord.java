/*
 * Pairs a required int level (tag 0) with optional text (tag 1). writeTo omits tag 1 when text is
 * null, and readFrom accepts its absence.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NumberedTextRecord extends PrileLia {
    static int counter;
    public int level = 0;
    public String text = "";


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.level, 0);

        if (null != this.text) {
            jceos.write(this.text, 1);
        }

    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.level = jceis.read(this.level, 0, true);
        this.text = jceis.readString(1, false);

    }



}
