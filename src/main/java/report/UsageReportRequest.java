package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The head of a usage report: product, device and locale.
 * Field tags are assigned in declaration order.
 */
public final class UsageReportRequest extends PrileLia {

    public String appKey = "";
    public String productName = "";
    public String versionName = "";
    public String deviceId = "";
    public String subscriberId = "";
    public int platformType = 0;
    public String sdkVersion = "";
    public String model = "";
    public String osVersion = "";
    public int channelId = 0;
    public String subChannel = "";
    public int userType = 0;
    public short language = (short) 0;
    public String packageKey = "";
    public String region = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appKey != null) {
            _os.write(appKey, 0);
        }
        if (productName != null) {
            _os.write(productName, 1);
        }
        if (versionName != null) {
            _os.write(versionName, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        if (subscriberId != null) {
            _os.write(subscriberId, 4);
        }
        _os.write(platformType, 5);
        if (sdkVersion != null) {
            _os.write(sdkVersion, 6);
        }
        if (model != null) {
            _os.write(model, 7);
        }
        if (osVersion != null) {
            _os.write(osVersion, 8);
        }
        _os.write(channelId, 9);
        if (subChannel != null) {
            _os.write(subChannel, 10);
        }
        _os.write(userType, 11);
        _os.write(language, 12);
        if (packageKey != null) {
            _os.write(packageKey, 13);
        }
        if (region != null) {
            _os.write(region, 14);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        appKey = _is.read(appKey, 0, false);
        productName = _is.read(productName, 1, false);
        versionName = _is.read(versionName, 2, false);
        deviceId = _is.read(deviceId, 3, false);
        subscriberId = _is.read(subscriberId, 4, false);
        platformType = _is.read(platformType, 5, false);
        sdkVersion = _is.read(sdkVersion, 6, false);
        model = _is.read(model, 7, false);
        osVersion = _is.read(osVersion, 8, false);
        channelId = _is.read(channelId, 9, false);
        subChannel = _is.read(subChannel, 10, false);
        userType = _is.read(userType, 11, false);
        language = _is.read(language, 12, false);
        packageKey = _is.read(packageKey, 13, false);
        region = _is.read(region, 14, false);
    }
}
