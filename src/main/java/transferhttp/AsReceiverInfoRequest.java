package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 1: a phone on the sender's hotspot offers itself as receiver: its name,
 * address and HTTP port, its storage and how it joined.
 * Field tags are assigned in declaration order.
 */
public final class AsReceiverInfoRequest extends PrileLia {

    public String deviceName = "";
    public String ip = "";
    public int port = 0;
    public SdcardInfo sdcardInfo = null;
    public int apConnectType = 0;

    public AsReceiverInfoRequest() {
    }

    public AsReceiverInfoRequest(String deviceName, String ip, int port, SdcardInfo sdcardInfo, int apConnectType) {
        this.deviceName = deviceName;
        this.ip = ip;
        this.port = port;
        this.sdcardInfo = sdcardInfo;
        this.apConnectType = apConnectType;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceName != null) {
            _os.write(deviceName, 0);
        }
        if (ip != null) {
            _os.write(ip, 1);
        }
        _os.write(port, 2);
        if (sdcardInfo != null) {
            _os.write(sdcardInfo, 3);
        }
        _os.write(apConnectType, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceName = _is.readString(0, false);
        ip = _is.readString(1, false);
        port = _is.read(port, 2, false);
        sdcardInfo = (SdcardInfo) _is.read(cache_sdcardInfo, 3, false);
        apConnectType = _is.read(apConnectType, 4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(deviceName, "deviceName");
        _ds.display(ip, "ip");
        _ds.display(port, "port");
        _ds.display(apConnectType, "apConnectType");
    }

    static SdcardInfo cache_sdcardInfo;

    static {
        cache_sdcardInfo = new SdcardInfo();
    }
}
