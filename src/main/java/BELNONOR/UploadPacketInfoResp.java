package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply to one uploaded packet: 0 when the server accepted it.
 * Field tags are assigned in declaration order.
 */
public final class UploadPacketInfoResp extends PrileLia {
    public int result = 0;

    public UploadPacketInfoResp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        result = is.read(result, 0, false);
    }
}
