package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class GetSoftInfoResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<LocationInfo> softList = null;

    public GetSoftInfoResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (softList != null) {
            _os.write(softList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        softList = (ArrayList<LocationInfo>) _is.read(cache_softList, 1, false);
    }

    static ArrayList<LocationInfo> cache_softList;

    static {
        cache_softList = new ArrayList<LocationInfo>();
        cache_softList.add(new LocationInfo());
    }
}
