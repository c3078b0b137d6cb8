package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class Img2DocRequest extends PrileLia {

    public int convertType = 0;
    public String accountInfo = "";
    public String uuid = "";

    public Img2DocRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(convertType, 0);
        if (accountInfo != null) {
            _os.write(accountInfo, 1);
        }
        if (uuid != null) {
            _os.write(uuid, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        convertType = _is.read(convertType, 0, false);
        accountInfo = _is.readString(1, false);
        uuid = _is.readString(2, false);
    }
}
