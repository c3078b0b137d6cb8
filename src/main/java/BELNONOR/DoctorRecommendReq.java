package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class DoctorRecommendReq extends PrileLia {

    public ContactItem deviceInfo = null;
    public int scene = 0;
    public ExtraItem terminalInfo = null;

    public DoctorRecommendReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        _os.write(scene, 1);
        if (terminalInfo != null) {
            _os.write(terminalInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        scene = _is.read(scene, 1, false);
        terminalInfo = (ExtraItem) _is.read(cache_terminalInfo, 2, false);
    }

    static ContactItem cache_deviceInfo;
    static ExtraItem cache_terminalInfo;

    static {
        cache_deviceInfo = new ContactItem();
        cache_terminalInfo = new ExtraItem();
    }
}
