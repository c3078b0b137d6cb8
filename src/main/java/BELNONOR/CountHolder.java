/*
 * Wraps one int sent under JCE tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CountHolder extends PrileLia {    public CountHolder()
    {
        value = 0;
    }    public int value;

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(value, 0);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Tag 0 is required, so a stream that lacks it makes the read fail instead of keeping the
        // current value.
        value = jceinputstream.read(value, 0, true);
    }

    static int counter;
}
