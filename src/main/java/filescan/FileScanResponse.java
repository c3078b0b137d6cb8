package filescan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to a FileScanRequest: the app directories the scanned files were matched to. Field tags
 * are assigned in declaration order.
 */
public final class FileScanResponse extends PrileLia {

    public ArrayList<AppDirRule> appDirRules = null;

    static ArrayList<AppDirRule> cache_appDirRules = new ArrayList<AppDirRule>();

    static {
        cache_appDirRules.add(new AppDirRule());
    }

    public FileScanResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appDirRules != null) {
            _os.write(appDirRules, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appDirRules = (ArrayList<AppDirRule>) _is.read(cache_appDirRules, 0, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(appDirRules, "appDirRules");
    }
}
