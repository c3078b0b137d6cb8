package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The network part of a GUID registration.
 * Field tags are assigned in declaration order.
 */
public final class GuidRegisterWrapper extends PrileLia {

    public int netType = 0;
    public int flag = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(netType, 0);
        _os.write(flag, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        netType = _is.read(netType, 0, false);
        flag = _is.read(flag, 1, false);
    }
}
