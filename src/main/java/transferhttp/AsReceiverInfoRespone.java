package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 2: the sender's name, and whether it turns the receiver away and why
 * (type 1 too many receivers, 2 busy transferring, 4 accepted).
 * Field tags are assigned in declaration order.
 */
public final class AsReceiverInfoRespone extends PrileLia {

    public String deviceName = "";
    public boolean isRejectReceiver = false;
    public int type = 0;

    public AsReceiverInfoRespone() {
    }

    public AsReceiverInfoRespone(String deviceName, boolean isRejectReceiver, int type) {
        this.deviceName = deviceName;
        this.isRejectReceiver = isRejectReceiver;
        this.type = type;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceName != null) {
            _os.write(deviceName, 0);
        }
        _os.write(isRejectReceiver, 1);
        _os.write(type, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceName = _is.readString(0, false);
        isRejectReceiver = _is.read(isRejectReceiver, 1, false);
        type = _is.read(type, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(deviceName, "deviceName");
        _ds.display(isRejectReceiver ? 1 : 0, "isRejectReceiver");
        _ds.display(type, "type");
    }
}
