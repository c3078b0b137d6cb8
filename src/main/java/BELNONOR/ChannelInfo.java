package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ChannelInfo extends PrileLia {

    public int type = 0;
    public String channelId = "";

    public ChannelInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (channelId != null) {
            _os.write(channelId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        channelId = _is.readString(1, false);
    }
}
