package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

import app.jce4.RootStruct;

/**
 * Time settings of a pushed item by name ("begin_time", "end_time"), each value in a RootStruct
 * label.
 * Field tags are assigned in declaration order.
 */
public final class ProfileTimeConfig extends PrileLia {
    public Map<String, RootStruct> params = null;

    public ProfileTimeConfig() {
    }

    @Override
    public PrileLia newInit() {
        return new ProfileTimeConfig();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (params != null) {
            _os.write(params, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        params = (Map<String, RootStruct>) _is.read(cache_params, 0, false);
    }

    static Map<String, RootStruct> cache_params;

    static {
        cache_params = new HashMap<String, RootStruct>();
        cache_params.put("", new RootStruct());
    }
}
