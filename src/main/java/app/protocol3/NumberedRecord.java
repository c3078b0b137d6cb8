/*
 * Holds a code, a message and a sequence under tags 0 to 2. Only the code is required on read, and
 * the message is left out of the stream when null, which matches its optional read.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NumberedRecord extends PrileLia {
    static int counter;
    public int code = 0;
    public String message = "";
    public long sequence = 0L;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.code, 0);

        if (null != this.message) {
            jceos.write(this.message, 1);
        }

        // On read, a missing tag 2 keeps sequence at its prior value, which is 0 for a new object.
        jceos.write(this.sequence, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.code = jceis.read(this.code, 0, true);
        this.message = jceis.readString(1, false);
        this.sequence = jceis.read(this.sequence, 2, false);
    }



}
