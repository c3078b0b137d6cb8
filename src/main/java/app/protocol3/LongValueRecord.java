/*
 * Carries a single long, written and read as required tag 0 of a JCE stream. readFrom passes the
 * current value only as the type template for that read.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongValueRecord extends PrileLia {
    public long timestamp = 0L;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.timestamp, 0);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.timestamp = jceis.read(this.timestamp, 0, true);
    }



}
