package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to GameAreaRequest: return code (0 on success) and the area groups.
 * Field tags are assigned in declaration order.
 */
public final class GameAreaResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<RemoteGroup> areaList = null;

    public GameAreaResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (areaList != null) {
            _os.write(areaList, 1);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        areaList = (ArrayList<RemoteGroup>) _is.read(cache_areaList, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(retCode, "retCode");
        _ds.display(areaList, "areaList");
    }

    static ArrayList<RemoteGroup> cache_areaList;

    static {
        cache_areaList = new ArrayList<RemoteGroup>();
        cache_areaList.add(new RemoteGroup());
    }
}
