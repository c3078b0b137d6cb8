package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The common head of the secure-download requests: the SDK's product, the device and the network.
 * Field tags are assigned in declaration order.
 */
public final class BaseRequest extends PrileLia {

    public String channel = "";
    public int buildType = 0;
    public String deviceId = "";
    public String appKey = "";
    public int netType = 0;
    public int productId = 0;
    public VersionInfo version = null;
    public String subscriberId = "";
    public int platform = 0;
    public String region = "";
    public short language = (short) 0;
    public String packageKey = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (channel != null) {
            _os.write(channel, 0);
        }
        _os.write(buildType, 1);
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (appKey != null) {
            _os.write(appKey, 3);
        }
        _os.write(netType, 4);
        _os.write(productId, 5);
        if (version != null) {
            _os.write(version, 6);
        }
        if (subscriberId != null) {
            _os.write(subscriberId, 7);
        }
        _os.write(platform, 8);
        if (region != null) {
            _os.write(region, 9);
        }
        _os.write(language, 10);
        if (packageKey != null) {
            _os.write(packageKey, 11);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        channel = _is.read(channel, 0, false);
        buildType = _is.read(buildType, 1, false);
        deviceId = _is.read(deviceId, 2, false);
        appKey = _is.read(appKey, 3, false);
        netType = _is.read(netType, 4, false);
        productId = _is.read(productId, 5, false);
        version = (VersionInfo) _is.read(cache_version, 6, false);
        subscriberId = _is.read(subscriberId, 7, false);
        platform = _is.read(platform, 8, false);
        region = _is.read(region, 9, false);
        language = _is.read(language, 10, false);
        packageKey = _is.read(packageKey, 11, false);
    }

    static VersionInfo cache_version = new VersionInfo();
}
