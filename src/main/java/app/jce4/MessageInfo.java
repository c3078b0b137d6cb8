/*
 * Wraps one string for the JCE streams, using tag 255 rather than 0. writeTo skips a null value,
 * and readFrom reads tag 255 as not required. RootStruct nests this type at tag 99.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class MessageInfo extends PrileLia {
    public String value = "";

    public MessageInfo() {
    }

    @Override
    public PrileLia newInit() {
        return new MessageInfo();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (value != null) {
            os.write(value, 255);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        value = is.readString(255, false);
    }
}
