/*
 * Carries two strings for the JCE streams, title at tag 0 and summary at tag 1. Each is written
 * only when non-null and read back as not required. RootStruct nests this type at tag 7.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PairInfo extends PrileLia {
    public String title = "";
    public String summary = "";

    public PairInfo() {
    }

    @Override
    public PrileLia newInit() {
        return new PairInfo();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (title != null) {
            os.write(title, 0);
        }
        if (summary != null) {
            os.write(summary, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        title = is.readString(0, false);
        summary = is.readString(1, false);
    }
}
