package packformat;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The device and app that wrote a local contact pack: device id, model, manufacturer, OS version,
 * SDK level, platform type and the pack writer's major and minor version.
 * Field tags are assigned in declaration order.
 */
public final class PackAppInfo extends PrileLia {

    public String deviceId = "";
    public String model = "";
    public String manufacturer = "";
    public String osVersion = "";
    public String sdkVersion = "";
    public byte platformType = 0;
    public short majorVersion = 0;
    public short minorVersion = 0;

    public PackAppInfo() {
    }

    public PackAppInfo(String deviceId, String model, String manufacturer, String osVersion,
            String sdkVersion, byte platformType, short majorVersion, short minorVersion) {
        this.deviceId = deviceId;
        this.model = model;
        this.manufacturer = manufacturer;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.platformType = platformType;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceId != null) {
            _os.write(deviceId, 0);
        }
        if (model != null) {
            _os.write(model, 1);
        }
        if (manufacturer != null) {
            _os.write(manufacturer, 2);
        }
        if (osVersion != null) {
            _os.write(osVersion, 3);
        }
        if (sdkVersion != null) {
            _os.write(sdkVersion, 4);
        }
        _os.write(platformType, 5);
        _os.write(majorVersion, 6);
        _os.write(minorVersion, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceId = _is.readString(0, false);
        model = _is.readString(1, false);
        manufacturer = _is.readString(2, false);
        osVersion = _is.readString(3, false);
        sdkVersion = _is.readString(4, false);
        platformType = _is.read(platformType, 5, false);
        majorVersion = _is.read(majorVersion, 6, false);
        minorVersion = _is.read(minorVersion, 7, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(deviceId, "deviceId");
        _ds.display(model, "model");
        _ds.display(manufacturer, "manufacturer");
        _ds.display(osVersion, "osVersion");
        _ds.display(sdkVersion, "sdkVersion");
        _ds.display(platformType, "platformType");
        _ds.display(majorVersion, "majorVersion");
        _ds.display(minorVersion, "minorVersion");
    }
}
