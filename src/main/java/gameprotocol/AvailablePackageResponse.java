package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to AvailablePackageRequest: return code (0 on success), the games not installed on the
 * phone and the games of the QQ and WeChat lists.
 * Field tags are assigned in declaration order.
 */
public final class AvailablePackageResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<RemoteGameInfo> notInstalledList = null;
    public ArrayList<RemoteGameInfo> qqList = null;
    public ArrayList<RemoteGameInfo> wxList = null;

    public AvailablePackageResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (notInstalledList != null) {
            _os.write(notInstalledList, 1);
        }
        if (qqList != null) {
            _os.write(qqList, 2);
        }
        if (wxList != null) {
            _os.write(wxList, 3);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        notInstalledList = (ArrayList<RemoteGameInfo>) _is.read(cache_notInstalledList, 1, false);
        qqList = (ArrayList<RemoteGameInfo>) _is.read(cache_qqList, 2, false);
        wxList = (ArrayList<RemoteGameInfo>) _is.read(cache_wxList, 3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(retCode, "retCode");
        _ds.display(notInstalledList, "notInstalledList");
        _ds.display(qqList, "qqList");
        _ds.display(wxList, "wxList");
    }

    static ArrayList<RemoteGameInfo> cache_notInstalledList;
    static ArrayList<RemoteGameInfo> cache_qqList;
    static ArrayList<RemoteGameInfo> cache_wxList;

    static {
        cache_notInstalledList = new ArrayList<RemoteGameInfo>();
        cache_notInstalledList.add(new RemoteGameInfo());
        cache_qqList = new ArrayList<RemoteGameInfo>();
        cache_qqList.add(new RemoteGameInfo());
        cache_wxList = new ArrayList<RemoteGameInfo>();
        cache_wxList.add(new RemoteGameInfo());
    }
}
