package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of the recover-init lists (servant "backup", function "RecoverInit"): the device, and
 * the terminal with the installed apps to compare against (terminalInfo.localSoftList, left out
 * when no comparison is wanted).
 * Field tags are assigned in declaration order.
 */
public final class RecoverInitRequest extends PrileLia {

    public ContactItem deviceInfo = null;
    public ExtraItem terminalInfo = null;

    public RecoverInitRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (terminalInfo != null) {
            _os.write(terminalInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        terminalInfo = (ExtraItem) _is.read(cache_terminalInfo, 1, false);
    }

    static ContactItem cache_deviceInfo;
    static ExtraItem cache_terminalInfo;

    static {
        cache_deviceInfo = new ContactItem();
        cache_terminalInfo = new ExtraItem();
    }
}
