/*
 * JCE struct for a batch. Four scalars on tags 0 to 3 are always written. An optional list of
 * ConfigFileResponse on tag 4 and an optional ReportEventRequest on tag 5 are each written only
 * when non-null. On read, only tag 0 is required. The static cache_ objects are prototypes that
 * tell the reader which element and struct types to build.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ConfigFileBatch extends PrileLia {

    static ArrayList<ConfigFileResponse> cache_batchItems;

    static ReportEventRequest cache_batchStatus;

    public int batchId = 0;

    public long batchTime = 0L;

    public boolean batchFlag = false;

    public int batchSize = 0;

    public ArrayList<ConfigFileResponse> batchItems = null;

    public ReportEventRequest batchStatus = null;

    public ConfigFileBatch() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(batchId, 0);
        _os.write(batchTime, 1);
        _os.write(batchFlag, 2);
        _os.write(batchSize, 3);
        if (null != batchItems) {
            _os.write(batchItems, 4);
        }
        if (null != batchStatus) {
            _os.write(batchStatus, 5);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.batchId = _is.read(this.batchId, 0, true);
        this.batchTime = _is.read(this.batchTime, 1, false);
        // Optional scalars fall back to the field's current value when their tag is absent.
        this.batchFlag = _is.read(this.batchFlag, 2, false);
        this.batchSize = _is.read(this.batchSize, 3, false);
        this.batchItems = ((ArrayList) _is.read(cache_batchItems, 4, false));
        this.batchStatus = ((ReportEventRequest) _is.read((PrileLia) cache_batchStatus, 5, false));
    }

    static {
        cache_batchItems = new ArrayList();
        ConfigFileResponse item = new ConfigFileResponse();
        cache_batchItems.add(item);
        cache_batchStatus = new ReportEventRequest();
    }
}
