package clientinfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Head ("fin") of the guid registration request: network type, registration type and the guid
 * this client already holds.
 * Field tags are assigned in declaration order.
 */
public final class GuidRegisterWrapper extends PrileLia {

    public int netType = 0;
    public int registerType = 0;
    public String localGuid = "";
    public String extra1 = "";
    public String extra2 = "";
    public int channelId = 0;
    public int reserved = 0;

    public GuidRegisterWrapper() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(netType, 0);
        _os.write(registerType, 1);
        if (localGuid != null) {
            _os.write(localGuid, 2);
        }
        if (extra1 != null) {
            _os.write(extra1, 3);
        }
        if (extra2 != null) {
            _os.write(extra2, 4);
        }
        _os.write(channelId, 5);
        _os.write(reserved, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        netType = _is.read(netType, 0, false);
        registerType = _is.read(registerType, 1, false);
        localGuid = _is.readString(2, false);
        extra1 = _is.readString(3, false);
        extra2 = _is.readString(4, false);
        channelId = _is.read(channelId, 5, false);
        reserved = _is.read(reserved, 6, false);
    }
}
