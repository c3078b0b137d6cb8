package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class PackageListReq extends PrileLia {

    public ContactItem deviceInfo = null;
    public ArrayList<String> packageNames = null;

    public PackageListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (packageNames != null) {
            _os.write(packageNames, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        packageNames = (ArrayList<String>) _is.read(cache_packageNames, 1, false);
    }

    static ContactItem cache_deviceInfo;
    static ArrayList<String> cache_packageNames;

    static {
        cache_deviceInfo = new ContactItem();
        cache_packageNames = new ArrayList<String>();
        cache_packageNames.add("");
    }
}
