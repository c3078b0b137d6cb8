package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The GUID the server gives the device.
 * Field tags are assigned in declaration order.
 */
public final class GuidResponse extends PrileLia {

    public String guid = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        guid = _is.read(guid, 0, false);
    }
}
