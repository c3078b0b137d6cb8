package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-wide push conditions sent with the pushed items: limits and switches by key (e.g. 45,
 * the number of window pushes allowed per hour).
 * Field tags are assigned in declaration order.
 */
public final class PushCondition extends PrileLia {
    public Map<Integer, Integer> values = null;

    public PushCondition() {
    }

    @Override
    public PrileLia newInit() {
        return new PushCondition();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (values != null) {
            _os.write(values, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        values = (Map<Integer, Integer>) _is.read(cache_values, 0, false);
    }

    static Map<Integer, Integer> cache_values;

    static {
        cache_values = new HashMap<Integer, Integer>();
        cache_values.put(0, 0);
    }
}
