package jceprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import BELNONOR.ClientInfo;
import app.prilelia.SyncParams;
import protocol.AppItem;

import java.util.ArrayList;

/**
 * Asks for a page of the account's software backup list: whether offline mode is on, the account,
 * the installed packages and the page parameters.
 * Field tags are assigned in declaration order.
 */
public final class PieceWriter extends PrileLia {

    public int offlineFlag = 0;
    public ClientInfo clientInfo = null;
    public ArrayList<AppItem> apps = null;
    public ArrayList<SyncParams> params = null;

    public PieceWriter() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(offlineFlag, 0);
        if (clientInfo != null) {
            _os.write(clientInfo, 1);
        }
        if (apps != null) {
            _os.write(apps, 2);
        }
        if (params != null) {
            _os.write(params, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        offlineFlag = _is.read(offlineFlag, 0, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 1, false);
        apps = (ArrayList<AppItem>) _is.read(cache_apps, 2, false);
        params = (ArrayList<SyncParams>) _is.read(cache_params, 3, false);
    }

    static ClientInfo cache_clientInfo;
    static ArrayList<AppItem> cache_apps;
    static ArrayList<SyncParams> cache_params;

    static {
        cache_clientInfo = new ClientInfo();
        cache_apps = new ArrayList<AppItem>();
        cache_apps.add(new AppItem());
        cache_params = new ArrayList<SyncParams>();
        cache_params.add(new SyncParams());
    }
}
