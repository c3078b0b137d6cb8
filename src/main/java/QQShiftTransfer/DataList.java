package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Body of a list package: its items and the total number of items the sender has.
 * Field tags are assigned in declaration order.
 */
public final class DataList extends PrileLia {

    public ArrayList<CommonData> dataList = null;
    public int dataCount = 0;

    public DataList() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (dataList != null) {
            _os.write(dataList, 0);
        }
        _os.write(dataCount, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        dataList = (ArrayList<CommonData>) _is.read(cache_dataList, 0, false);
        dataCount = _is.read(dataCount, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(dataList, "dataList");
        _ds.display(dataCount, "dataCount");
    }

    static ArrayList<CommonData> cache_dataList;

    static {
        cache_dataList = new ArrayList<CommonData>();
        cache_dataList.add(new CommonData());
    }
}
