package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftBackupResponse extends PrileLia {

    public int resultCode = 0;
    public int result = 0;
    public int backupCount = 0;

    public SoftBackupResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        _os.write(result, 1);
        _os.write(backupCount, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        result = _is.read(result, 1, false);
        backupCount = _is.read(backupCount, 2, false);
    }
}
