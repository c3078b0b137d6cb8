package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks for the business card configuration (GetConfig).
 * Field tags are assigned in declaration order.
 */
public final class ConfigReq extends PrileLia {

    public ReqHeader header = null;

    public ConfigReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReqHeader) _is.read(cache_header, 0, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
