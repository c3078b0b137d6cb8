package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ObterelResponse extends PrileLia {

    public int ret = 0;
    public int canBackupNum = 0;
    public int canRecoverNum = 0;

    public ObterelResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        _os.write(canBackupNum, 1);
        _os.write(canRecoverNum, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        canBackupNum = _is.read(canBackupNum, 1, false);
        canRecoverNum = _is.read(canRecoverNum, 2, false);
    }
}
