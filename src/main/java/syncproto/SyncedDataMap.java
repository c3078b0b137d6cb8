package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * The records of an account that client and server both hold: dataId to version and md5.
 * Field tags are assigned in declaration order.
 */
public final class SyncedDataMap extends PrileLia {

    public String account = "";
    public Map<Long, DataVersionInfo> dataMap = null;

    public SyncedDataMap() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (dataMap != null) {
            _os.write(dataMap, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        dataMap = (Map<Long, DataVersionInfo>) _is.read(cache_dataMap, 1, false);
    }

    static Map<Long, DataVersionInfo> cache_dataMap;

    static {
        cache_dataMap = new HashMap<Long, DataVersionInfo>();
        cache_dataMap.put(0L, new DataVersionInfo());
    }
}
