package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReservationStatusResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<ChannelManager> statusList = null;

    public ReservationStatusResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (statusList != null) {
            _os.write(statusList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        statusList = (ArrayList<ChannelManager>) _is.read(cache_statusList, 1, false);
    }

    static ArrayList<ChannelManager> cache_statusList;

    static {
        cache_statusList = new ArrayList<ChannelManager>();
        cache_statusList.add(new ChannelManager());
    }
}
