package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7329: result code and the preview URL.
 * Field tags are assigned in declaration order.
 */
public final class CheckUrlResponse extends PrileLia {
    public int code = 0;
    public String url = "";

    public CheckUrlResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(code, 0);
        if (url != null) {
            os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        code = is.read(code, 0, false);
        url = is.readString(1, false);
    }
}
