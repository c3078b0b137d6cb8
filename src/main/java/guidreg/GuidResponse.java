package guidreg;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer ("resp") of the guid registration: the guid the server gave this client.
 * Field tags are assigned in declaration order.
 */
public final class GuidResponse extends PrileLia {

    public String guid = "";

    public GuidResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
    }
}
