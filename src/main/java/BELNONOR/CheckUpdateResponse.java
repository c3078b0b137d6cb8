package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer of the software update check: the result (0 success, -2 login key expired) and the
 * installed apps that have a newer version.
 * Field tags are assigned in declaration order.
 */
public final class CheckUpdateResponse extends PrileLia {

    public int result = 0;
    public ArrayList<RecoverItemInfo> updateList = null;

    public CheckUpdateResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (updateList != null) {
            _os.write(updateList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        updateList = (ArrayList<RecoverItemInfo>) _is.read(cache_updateList, 1, false);
    }

    static ArrayList<RecoverItemInfo> cache_updateList;

    static {
        cache_updateList = new ArrayList<RecoverItemInfo>();
        cache_updateList.add(new RecoverItemInfo());
    }
}
