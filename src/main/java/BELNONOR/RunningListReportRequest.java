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
    public String deviceInfo = "";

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
        deviceInfo = _is.readString(1, false);
    }

    static ArrayList<RunningAppInfo> cache_appList;

    static {
        cache_appList = new ArrayList<RunningAppInfo>();
        cache_appList.add(new RunningAppInfo());
    }
}
