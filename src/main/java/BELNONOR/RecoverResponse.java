package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecoverResponse extends PrileLia {

    public ArrayList<RecoverItemInfo> recoverList = null;
    public int resultCode = 0;
    public int totalCount = 0;
    public ArrayList<RecoverItemInfo> items = null;

    public RecoverResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (recoverList != null) {
            _os.write(recoverList, 0);
        }
        _os.write(resultCode, 1);
        _os.write(totalCount, 2);
        if (items != null) {
            _os.write(items, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        recoverList = (ArrayList<RecoverItemInfo>) _is.read(cache_recoverList, 0, false);
        resultCode = _is.read(resultCode, 1, false);
        totalCount = _is.read(totalCount, 2, false);
        items = (ArrayList<RecoverItemInfo>) _is.read(cache_items, 3, false);
    }

    static ArrayList<RecoverItemInfo> cache_recoverList;
    static ArrayList<RecoverItemInfo> cache_items;

    static {
        cache_recoverList = new ArrayList<RecoverItemInfo>();
        cache_recoverList.add(new RecoverItemInfo());
        cache_items = new ArrayList<RecoverItemInfo>();
        cache_items.add(new RecoverItemInfo());
    }
}
