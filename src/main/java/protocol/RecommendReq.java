package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecommendReq extends PrileLia {

    public ArrayList<app.prilelia.SyncParams> requestItems = null;
    public ArrayList<AppItem> installedApps = null;
    public BELNONOR.ClientInfo clientInfo = null;
    public int maxCount = 0;
    public int offlineMode = 0;
    public int requestType = 0;

    public RecommendReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (requestItems != null) {
            _os.write(requestItems, 0);
        }
        if (installedApps != null) {
            _os.write(installedApps, 1);
        }
        if (clientInfo != null) {
            _os.write(clientInfo, 2);
        }
        _os.write(maxCount, 3);
        _os.write(offlineMode, 4);
        _os.write(requestType, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        requestItems = (ArrayList<app.prilelia.SyncParams>) _is.read(cache_requestItems, 0, false);
        installedApps = (ArrayList<AppItem>) _is.read(cache_installedApps, 1, false);
        clientInfo = (BELNONOR.ClientInfo) _is.read(cache_clientInfo, 2, false);
        maxCount = _is.read(maxCount, 3, false);
        offlineMode = _is.read(offlineMode, 4, false);
        requestType = _is.read(requestType, 5, false);
    }

    static ArrayList<app.prilelia.SyncParams> cache_requestItems;
    static ArrayList<AppItem> cache_installedApps;
    static BELNONOR.ClientInfo cache_clientInfo;

    static {
        cache_requestItems = new ArrayList<app.prilelia.SyncParams>();
        cache_requestItems.add(new app.prilelia.SyncParams());
        cache_installedApps = new ArrayList<AppItem>();
        cache_installedApps.add(new AppItem());
        cache_clientInfo = new BELNONOR.ClientInfo();
    }
}
