package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The recommendations for one requested item; hasData is false when there is none.
 * Field tags are assigned in declaration order.
 */
public final class RecommendResponseEntry extends PrileLia {

    public boolean hasData = false;
    public ArrayList<RecommendResponseData> results = null;

    public RecommendResponseEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(hasData, 0);
        if (results != null) {
            _os.write(results, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        hasData = _is.read(hasData, 0, false);
        results = (ArrayList<RecommendResponseData>) _is.read(cache_results, 1, false);
    }

    static ArrayList<RecommendResponseData> cache_results;

    static {
        cache_results = new ArrayList<RecommendResponseData>();
        cache_results.add(new RecommendResponseData());
    }
}
