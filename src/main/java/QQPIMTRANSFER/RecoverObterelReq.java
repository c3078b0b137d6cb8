package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The recommend request as it goes in the packet's "req": a compressed, encoded RecoverReqStruct.
 * Field tags are assigned in declaration order.
 */
public final class RecoverObterelReq extends PrileLia {

    public byte[] reqData = null;

    public RecoverObterelReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (reqData != null) {
            _os.write(reqData, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reqData = _is.read(new byte[0], 0, false);
    }
}
