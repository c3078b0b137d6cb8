package featurereport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One feature-use report: the feature id, when it was used (seconds since the epoch), how often,
 * and its number and text parameters.
 * Field tags are assigned in declaration order.
 */
public final class PendingReport extends PrileLia {

    public int featureId = 0;
    public int timestamp = 0;
    public int count = 0;
    public ArrayList<Integer> values = null;
    public ArrayList<String> stringValues = null;

    public PendingReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(featureId, 0);
        _os.write(timestamp, 1);
        _os.write(count, 2);
        if (values != null) {
            _os.write(values, 3);
        }
        if (stringValues != null) {
            _os.write(stringValues, 4);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        featureId = _is.read(featureId, 0, false);
        timestamp = _is.read(timestamp, 1, false);
        count = _is.read(count, 2, false);
        values = (ArrayList<Integer>) _is.read(cache_values, 3, false);
        stringValues = (ArrayList<String>) _is.read(cache_stringValues, 4, false);
    }

    static ArrayList<Integer> cache_values;
    static ArrayList<String> cache_stringValues;

    static {
        cache_values = new ArrayList<Integer>();
        cache_values.add(0);
        cache_stringValues = new ArrayList<String>();
        cache_stringValues.add("");
    }
}
