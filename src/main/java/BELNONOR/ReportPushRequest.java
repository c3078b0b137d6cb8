package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Cloud side of the storage info: when the space renews (seconds) and whether data is moved on
 * automatically.
 */
public final class ReportPushRequest extends PrileLia {

    public long renewTime = 0L;
    public long transmitFlag = 0L;

    public ReportPushRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(renewTime, 0);
        _os.write(transmitFlag, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        renewTime = _is.read(renewTime, 0, false);
        transmitFlag = _is.read(transmitFlag, 1, false);
    }
}
