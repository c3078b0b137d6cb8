package filescan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * An app directory the server matched scanned files to: the app (folder) name, the keyword its
 * file names contain and the file records that belong to it. Field tags are assigned in
 * declaration order.
 */
public final class AppDirRule extends PrileLia {

    public String appName = "";
    public String keyword = "";
    public ArrayList<ArrangeFileRecord> fileRecords = null;

    static ArrayList<ArrangeFileRecord> cache_fileRecords = new ArrayList<ArrangeFileRecord>();

    static {
        cache_fileRecords.add(new ArrangeFileRecord());
    }

    public AppDirRule() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appName != null) {
            _os.write(appName, 0);
        }
        if (keyword != null) {
            _os.write(keyword, 1);
        }
        if (fileRecords != null) {
            _os.write(fileRecords, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appName = _is.readString(0, false);
        keyword = _is.readString(1, false);
        fileRecords = (ArrayList<ArrangeFileRecord>) _is.read(cache_fileRecords, 2, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(appName, "appName");
        _ds.display(keyword, "keyword");
        _ds.display(fileRecords, "fileRecords");
    }
}
