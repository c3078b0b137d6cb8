package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * App statistics request: common part and the installed apps.
 */
public final class AppStatRequest extends PrileLia {

    public CommInfo comm = null;
    public ArrayList<AppPackageInfo> appList = null;

    public AppStatRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (comm != null) {
            _os.write(comm, 0);
        }
        if (appList != null) {
            _os.write(appList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        comm = (CommInfo) _is.read(cache_comm, 0, false);
        appList = (ArrayList<AppPackageInfo>) _is.read(cache_appList, 1, false);
    }

    static CommInfo cache_comm;
    static ArrayList<AppPackageInfo> cache_appList;

    static {
        cache_comm = new CommInfo();
        cache_appList = new ArrayList<AppPackageInfo>();
        cache_appList.add(new AppPackageInfo());
    }
}
