package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CheckRootResponse extends PrileLia {

    public int resultCode = 0;
    public int checkResult = 0;

    public CheckRootResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        _os.write(checkResult, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        checkResult = _is.read(checkResult, 1, false);
    }
}
