/*
 * Wraps one string for the JCE streams. writeTo emits value under tag 0 only when it is non-null,
 * and readFrom reads tag 0 as not required. RootStruct nests this type at tag 9.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ExtraInfo extends PrileLia {
    public String value = "";

    public ExtraInfo() {
    }

    @Override
    public PrileLia newInit() {
        return new ExtraInfo();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (value != null) {
            os.write(value, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        value = is.readString(0, false);
    }
}
