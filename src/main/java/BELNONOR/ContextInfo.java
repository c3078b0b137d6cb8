package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ContextInfo extends PrileLia {

    public int resultCode = 0;
    public ArrayList<RecommendGroup> groups = null;

    public ContextInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (groups != null) {
            _os.write(groups, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        groups = (ArrayList<RecommendGroup>) _is.read(cache_groups, 1, false);
    }

    static ArrayList<RecommendGroup> cache_groups;

    static {
        cache_groups = new ArrayList<RecommendGroup>();
        cache_groups.add(new RecommendGroup());
    }
}
