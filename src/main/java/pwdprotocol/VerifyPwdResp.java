package pwdprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to VerifyPwdReq: result 0 = password right, 2 = login key expired, other = wrong.
 * Field tags are assigned in declaration order.
 */
public final class VerifyPwdResp extends PrileLia {

    public int result = 0;

    public VerifyPwdResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
    }
}
