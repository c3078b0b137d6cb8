package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request of the software update check (servant "backup", function "SoftwareCheckUpdate"): the
 * device and the installed apps to check.
 * Field tags are assigned in declaration order.
 */
public final class CheckUpdateRequest extends PrileLia {

    public ContactItem deviceInfo = null;
    public ArrayList<RecoverSoftInfo> softList = null;

    public CheckUpdateRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceInfo != null) {
            _os.write(deviceInfo, 0);
        }
        if (softList != null) {
            _os.write(softList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 0, false);
        softList = (ArrayList<RecoverSoftInfo>) _is.read(cache_softList, 1, false);
    }

    static ContactItem cache_deviceInfo;
    static ArrayList<RecoverSoftInfo> cache_softList;

    static {
        cache_deviceInfo = new ContactItem();
        cache_softList = new ArrayList<RecoverSoftInfo>();
        cache_softList.add(new RecoverSoftInfo());
    }
}
