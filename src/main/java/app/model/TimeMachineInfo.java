package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One cloud backup version of the contacts: its id, when it was made, how many contacts and groups
 * it holds, and the device (maker, model, IMEI) and kind of backup it came from.
 * Field tags are assigned in declaration order.
 */
public final class TimeMachineInfo extends PrileLia {

    public int id = 0;
    public int timestamp = 0;
    public int contactCount = 0;
    public int groupCount = 0;
    public String manufactor = "";
    public String model = "";
    public String imei = "";
    public int type = 0;

    public TimeMachineInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        _os.write(timestamp, 1);
        _os.write(contactCount, 2);
        _os.write(groupCount, 3);
        if (manufactor != null) {
            _os.write(manufactor, 4);
        }
        if (model != null) {
            _os.write(model, 5);
        }
        if (imei != null) {
            _os.write(imei, 6);
        }
        _os.write(type, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        timestamp = _is.read(timestamp, 1, false);
        contactCount = _is.read(contactCount, 2, false);
        groupCount = _is.read(groupCount, 3, false);
        manufactor = _is.readString(4, false);
        model = _is.readString(5, false);
        imei = _is.readString(6, false);
        type = _is.read(type, 7, false);
    }
}
