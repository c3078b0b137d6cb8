package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7216: result code and the share code.
 * Field tags are assigned in declaration order.
 */
public final class ShareResponse extends PrileLia {
    public int retCode = 0;
    public String shareCode = "";

    public ShareResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(retCode, 0);
        if (shareCode != null) {
            os.write(shareCode, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        retCode = is.read(retCode, 0, false);
        shareCode = is.readString(1, false);
    }
}
