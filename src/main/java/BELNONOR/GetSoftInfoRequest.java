package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class GetSoftInfoRequest extends PrileLia {

    public ContactItem deviceInfo = null;
    public ArrayList<ClientSoftInfo> extraInfoList = null;
    public ArrayList<ClientSoftInfo> clientSoftList = null;

    public GetSoftInfoRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (extraInfoList != null) {
            _os.write(extraInfoList, 1);
        }
        if (clientSoftList != null) {
            _os.write(clientSoftList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        extraInfoList = (ArrayList<ClientSoftInfo>) _is.read(cache_extraInfoList, 1, false);
        clientSoftList = (ArrayList<ClientSoftInfo>) _is.read(cache_clientSoftList, 2, false);
    }

    static ContactItem cache_deviceInfo;
    static ArrayList<ClientSoftInfo> cache_extraInfoList;
    static ArrayList<ClientSoftInfo> cache_clientSoftList;

    static {
        cache_deviceInfo = new ContactItem();
        cache_extraInfoList = new ArrayList<ClientSoftInfo>();
        cache_extraInfoList.add(new ClientSoftInfo());
        cache_clientSoftList = new ArrayList<ClientSoftInfo>();
        cache_clientSoftList.add(new ClientSoftInfo());
    }
}
