package applistjce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import BELNONOR.ClientInfo;
import app.prilelia.SyncParams;
import protocol.AppItem;

import java.util.ArrayList;

/**
 * Uploads the installed packages (command 2403): the request type, the account, the recommend pages
 * asked for and one AppItem per package.
 * Field tags are assigned in declaration order.
 */
public final class AppListRequest extends PrileLia {

    public int type = 0;
    public ClientInfo clientInfo = null;
    public ArrayList<SyncParams> syncParams = null;
    public ArrayList<AppItem> apps = null;

    public AppListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (clientInfo != null) {
            _os.write(clientInfo, 1);
        }
        if (syncParams != null) {
            _os.write(syncParams, 2);
        }
        if (apps != null) {
            _os.write(apps, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 1, false);
        syncParams = (ArrayList<SyncParams>) _is.read(cache_syncParams, 2, false);
        apps = (ArrayList<AppItem>) _is.read(cache_apps, 3, false);
    }

    static ClientInfo cache_clientInfo;
    static ArrayList<SyncParams> cache_syncParams;
    static ArrayList<AppItem> cache_apps;

    static {
        cache_clientInfo = new ClientInfo();
        cache_syncParams = new ArrayList<SyncParams>();
        cache_syncParams.add(new SyncParams());
        cache_apps = new ArrayList<AppItem>();
        cache_apps.add(new AppItem());
    }
}
