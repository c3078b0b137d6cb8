package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks the push server for the vendor channel's current dex.
 * Field tags are assigned in declaration order.
 */
public final class DexInfoRequest extends PrileLia {

    public int channel = 0;
    public String dexName = "";
    public String version = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(channel, 0);
        if (dexName != null) {
            _os.write(dexName, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        channel = _is.read(channel, 0, false);
        dexName = _is.read(dexName, 1, false);
        version = _is.read(version, 2, false);
    }
}
