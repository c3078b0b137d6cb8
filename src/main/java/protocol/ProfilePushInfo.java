package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Push identity of a pushed item: its push id, serial number and channel.
 * Field tags are assigned in declaration order.
 */
public final class ProfilePushInfo extends PrileLia {
    public long pushId = 0L;
    public int serial = 0;
    public int channel = 0;

    public ProfilePushInfo() {
    }

    @Override
    public PrileLia newInit() {
        return new ProfilePushInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(pushId, 0);
        _os.write(serial, 1);
        _os.write(channel, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pushId = _is.read(pushId, 0, false);
        serial = _is.read(serial, 1, false);
        channel = _is.read(channel, 2, false);
    }

}
