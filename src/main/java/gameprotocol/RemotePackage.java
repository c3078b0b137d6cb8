package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to PackageListRequest: return code (0 on success), mode and the package categories
 * of the QQ and WeChat logins, with their extra categories.
 * Field tags are assigned in declaration order.
 */
public final class RemotePackage extends PrileLia {

    public int retCode = 0;
    public int mode = 0;
    public ArrayList<RemoteCategory> qqCategories = null;
    public ArrayList<RemoteCategory> wxCategories = null;
    public ArrayList<RemoteCategory> qqExtraCategories = null;
    public ArrayList<RemoteCategory> wxExtraCategories = null;

    public RemotePackage() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(mode, 1);
        if (qqCategories != null) {
            _os.write(qqCategories, 2);
        }
        if (wxCategories != null) {
            _os.write(wxCategories, 3);
        }
        if (qqExtraCategories != null) {
            _os.write(qqExtraCategories, 4);
        }
        if (wxExtraCategories != null) {
            _os.write(wxExtraCategories, 5);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        mode = _is.read(mode, 1, false);
        qqCategories = (ArrayList<RemoteCategory>) _is.read(cache_qqCategories, 2, false);
        wxCategories = (ArrayList<RemoteCategory>) _is.read(cache_wxCategories, 3, false);
        qqExtraCategories = (ArrayList<RemoteCategory>) _is.read(cache_qqExtraCategories, 4, false);
        wxExtraCategories = (ArrayList<RemoteCategory>) _is.read(cache_wxExtraCategories, 5, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(retCode, "retCode");
        _ds.display(mode, "mode");
        _ds.display(qqCategories, "qqCategories");
        _ds.display(wxCategories, "wxCategories");
        _ds.display(qqExtraCategories, "qqExtraCategories");
        _ds.display(wxExtraCategories, "wxExtraCategories");
    }

    static ArrayList<RemoteCategory> cache_qqCategories;
    static ArrayList<RemoteCategory> cache_wxCategories;
    static ArrayList<RemoteCategory> cache_qqExtraCategories;
    static ArrayList<RemoteCategory> cache_wxExtraCategories;

    static {
        cache_qqCategories = new ArrayList<RemoteCategory>();
        cache_qqCategories.add(new RemoteCategory());
        cache_wxCategories = new ArrayList<RemoteCategory>();
        cache_wxCategories.add(new RemoteCategory());
        cache_qqExtraCategories = new ArrayList<RemoteCategory>();
        cache_qqExtraCategories.add(new RemoteCategory());
        cache_wxExtraCategories = new ArrayList<RemoteCategory>();
        cache_wxExtraCategories.add(new RemoteCategory());
    }
}
