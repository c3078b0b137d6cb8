package filescan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request with the records of the scanned local files. Field tags are assigned in declaration
 * order.
 */
public final class FileScanRequest extends PrileLia {

    public ArrayList<ArrangeFileRecord> fileRecords = null;

    static ArrayList<ArrangeFileRecord> cache_fileRecords = new ArrayList<ArrangeFileRecord>();

    static {
        cache_fileRecords.add(new ArrangeFileRecord());
    }

    public FileScanRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (fileRecords != null) {
            _os.write(fileRecords, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        fileRecords = (ArrayList<ArrangeFileRecord>) _is.read(cache_fileRecords, 0, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(fileRecords, "fileRecords");
    }
}
