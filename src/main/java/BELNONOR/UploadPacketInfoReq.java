package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Head of one uploaded packet: app title, packet offset and size, digest type and length,
 * flag, account and device guid.
 * Field tags are assigned in declaration order.
 */
public final class UploadPacketInfoReq extends PrileLia {
    public String title = "";
    public long offset = 0L;
    public int size = 0;
    public String digestType = "";
    public int digestLength = 0;
    public int flag = 0;
    public String account = "";
    public String guid = "";

    public UploadPacketInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (title != null) {
            os.write(title, 0);
        }
        os.write(offset, 1);
        os.write(size, 2);
        if (digestType != null) {
            os.write(digestType, 3);
        }
        os.write(digestLength, 4);
        os.write(flag, 5);
        if (account != null) {
            os.write(account, 6);
        }
        if (guid != null) {
            os.write(guid, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        title = is.readString(0, false);
        offset = is.read(offset, 1, false);
        size = is.read(size, 2, false);
        digestType = is.readString(3, false);
        digestLength = is.read(digestLength, 4, false);
        flag = is.read(flag, 5, false);
        account = is.readString(6, false);
        guid = is.readString(7, false);
    }
}
