package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Account servers: return code (0 on success) and the entries.
 */
public final class AccServerListResponse extends PrileLia {

    public int ret = 0;
    public ArrayList<AccServerInfo> servers = null;

    public AccServerListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (servers != null) {
            _os.write(servers, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        servers = (ArrayList<AccServerInfo>) _is.read(cache_servers, 1, false);
    }

    static ArrayList<AccServerInfo> cache_servers;

    static {
        cache_servers = new ArrayList<AccServerInfo>();
        cache_servers.add(new AccServerInfo());
    }
}
