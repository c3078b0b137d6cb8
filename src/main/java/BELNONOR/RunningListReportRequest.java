package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RunningListReportRequest extends PrileLia {

    public ArrayList<RunningAppInfo> appList = null;
    public ContactItem deviceInfo = null;

    public RunningListReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appList != null) {
            _os.write(appList, 0);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appList = (ArrayList<RunningAppInfo>) _is.read(cache_appList, 0, false);
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 1, false);
    }

    static ArrayList<RunningAppInfo> cache_appList;
    static ContactItem cache_deviceInfo;

    static {
        cache_appList = new ArrayList<RunningAppInfo>();
        cache_appList.add(new RunningAppInfo());
        cache_deviceInfo = new ContactItem();
    }
}
