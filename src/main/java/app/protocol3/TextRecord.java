/*
 * Holds a key, a value and a long timestamp at tags 0, 1 and 2. readFrom requires all three and
 * passes the current timestamp only as the long type template.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextRecord extends PrileLia {
    public String key = "";
    public String value = "";
    public long timestamp = 0L;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.key, 0);
        jceos.write(this.value, 1);
        jceos.write(this.timestamp, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.key = jceis.readString(0, true);
        this.value = jceis.readString(1, true);
        this.timestamp = jceis.read(this.timestamp, 2, true);
    }



}
