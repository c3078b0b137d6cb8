package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The version and md5 of one record the server already holds, keyed by its dataId in
 * {@link SyncedDataMap#dataMap}.
 * Field tags are assigned in declaration order.
 */
public final class DataVersionInfo extends PrileLia {

    public long dataVersion = 0L;
    public String md5 = "";

    public DataVersionInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(dataVersion, 0);
        if (md5 != null) {
            _os.write(md5, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        dataVersion = _is.read(dataVersion, 0, false);
        md5 = _is.readString(1, false);
    }
}
