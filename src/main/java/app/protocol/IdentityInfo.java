package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Who sends a request, as RequestInfoFactory fills it: imei, guid, model, app version, network
 * level, proxy and access type, system sdk version, client type, the operation and the status code.
 * Field tags are assigned in declaration order.
 */
public final class IdentityInfo extends PrileLia {
    public String imei = "";
    public String guid = "";
    public String model = "";
    public String version = "";
    public short networkType = (short) 0;
    public int proxyType = 0;
    public int accessType = 0;
    public short sdkVersion = (short) 0;
    public int clientType = 0;
    public String oper = "";
    public int statusCode = 0;

    public IdentityInfo() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (imei != null) {
            os.write(imei, 0);
        }
        if (guid != null) {
            os.write(guid, 1);
        }
        if (model != null) {
            os.write(model, 2);
        }
        if (version != null) {
            os.write(version, 3);
        }
        os.write(networkType, 4);
        os.write(proxyType, 5);
        os.write(accessType, 6);
        os.write(sdkVersion, 7);
        os.write(clientType, 8);
        if (oper != null) {
            os.write(oper, 9);
        }
        os.write(statusCode, 10);
    }

    @Override
    public void readFrom(JceInputStream is) {
        imei = is.readString(0, false);
        guid = is.readString(1, false);
        model = is.readString(2, false);
        version = is.readString(3, false);
        networkType = is.read(networkType, 4, false);
        proxyType = is.read(proxyType, 5, false);
        accessType = is.read(accessType, 6, false);
        sdkVersion = is.read(sdkVersion, 7, false);
        clientType = is.read(clientType, 8, false);
        oper = is.readString(9, false);
        statusCode = is.read(statusCode, 10, false);
    }
}
