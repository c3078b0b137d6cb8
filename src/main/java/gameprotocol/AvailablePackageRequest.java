package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request for the games that have gift packages (command 2202): the packages installed on the
 * phone, paging, the user's login and the platform.
 * Field tags are assigned in declaration order.
 */
public final class AvailablePackageRequest extends PrileLia {

    public ArrayList<String> packageNames = null;
    public int pageSize = 0;
    public int page = 0;
    public LoginResult loginResult = null;
    public int platform = 0;

    public AvailablePackageRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageNames != null) {
            _os.write(packageNames, 0);
        }
        _os.write(pageSize, 1);
        _os.write(page, 2);
        if (loginResult != null) {
            _os.write(loginResult, 3);
        }
        _os.write(platform, 4);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        packageNames = (ArrayList<String>) _is.read(cache_packageNames, 0, false);
        pageSize = _is.read(pageSize, 1, false);
        page = _is.read(page, 2, false);
        loginResult = (LoginResult) _is.read(cache_loginResult, 3, false);
        platform = _is.read(platform, 4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(packageNames, "packageNames");
        _ds.display(pageSize, "pageSize");
        _ds.display(page, "page");
        if (loginResult != null) {
            loginResult.display(_sb, _level + 1);
        }
        _ds.display(platform, "platform");
    }

    static ArrayList<String> cache_packageNames;
    static LoginResult cache_loginResult;

    static {
        cache_packageNames = new ArrayList<String>();
        cache_packageNames.add("");
        cache_loginResult = new LoginResult();
    }
}
