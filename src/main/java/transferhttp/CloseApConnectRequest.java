package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 9: the sender closes its hotspot (its name and address).
 * Field tags are assigned in declaration order.
 */
public final class CloseApConnectRequest extends PrileLia {

    public String deviceName = "";
    public String ip = "";

    public CloseApConnectRequest() {
    }

    public CloseApConnectRequest(String deviceName, String ip) {
        this.deviceName = deviceName;
        this.ip = ip;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceName != null) {
            _os.write(deviceName, 0);
        }
        if (ip != null) {
            _os.write(ip, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceName = _is.readString(0, false);
        ip = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(deviceName, "deviceName");
        _ds.display(ip, "ip");
    }
}
