package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppListResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<SyncStatus> items = null;
    public int ret = 0;
    public ArrayList<AppInfo> apps = null;

    public AppListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (items != null) {
            _os.write(items, 1);
        }
        _os.write(ret, 2);
        if (apps != null) {
            _os.write(apps, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        items = (ArrayList<SyncStatus>) _is.read(cache_items, 1, false);
        ret = _is.read(ret, 2, false);
        apps = (ArrayList<AppInfo>) _is.read(cache_apps, 3, false);
    }

    static ArrayList<SyncStatus> cache_items;
    static ArrayList<AppInfo> cache_apps;

    static {
        cache_items = new ArrayList<SyncStatus>();
        cache_items.add(new SyncStatus());
        cache_apps = new ArrayList<AppInfo>();
        cache_apps.add(new AppInfo());
    }
}
