package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The recommend reply as it comes in the packet's "resp": a result code (0 success, -1 failure,
 * -2 login key expired) and a compressed, encoded RecoverObterelRespStruct.
 * Field tags are assigned in declaration order.
 */
public final class RecoverObterelResp extends PrileLia {

    public int ret = 0;
    public byte[] respData = null;

    public RecoverObterelResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (respData != null) {
            _os.write(respData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        respData = _is.read(new byte[0], 1, false);
    }
}
