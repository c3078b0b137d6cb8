package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * One usage record: a feature id with its time, count and parameters.
 * Field tags are assigned in declaration order.
 */
public final class UsageItem extends PrileLia {

    public int featureId = 0;
    public int timestamp = 0;
    public String count = "";
    public ArrayList<String> paramList = null;
    public UsageExtra extra = null;
    public String paramValue = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(featureId, 0);
        _os.write(timestamp, 1);
        if (count != null) {
            _os.write(count, 2);
        }
        if (paramList != null) {
            _os.write(paramList, 3);
        }
        if (extra != null) {
            _os.write(extra, 4);
        }
        if (paramValue != null) {
            _os.write(paramValue, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        featureId = _is.read(featureId, 0, false);
        timestamp = _is.read(timestamp, 1, false);
        count = _is.read(count, 2, false);
        paramList = (ArrayList<String>) _is.read(cache_paramList, 3, false);
        extra = (UsageExtra) _is.read(cache_extra, 4, false);
        paramValue = _is.read(paramValue, 5, false);
    }

    static ArrayList<String> cache_paramList;
    static UsageExtra cache_extra = new UsageExtra();

    static {
        cache_paramList = new ArrayList<String>();
        cache_paramList.add("");
    }
}
