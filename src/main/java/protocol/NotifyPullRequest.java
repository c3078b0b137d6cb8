package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the push server for the pushed items of one trigger: the trigger id, its rule name, the
 * client values by rule id and the client id.
 * Field tags are assigned in declaration order.
 */
public final class NotifyPullRequest extends PrileLia {
    public int triggerId = 0;
    public String rule = "";
    public Map<Integer, String> params = null;
    public String clientId = "";

    public NotifyPullRequest() {
    }

    @Override
    public PrileLia newInit() {
        return new NotifyPullRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(triggerId, 0);
        if (rule != null) {
            _os.write(rule, 1);
        }
        if (params != null) {
            _os.write(params, 2);
        }
        if (clientId != null) {
            _os.write(clientId, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        triggerId = _is.read(triggerId, 0, false);
        rule = _is.readString(1, false);
        params = (Map<Integer, String>) _is.read(cache_params, 2, false);
        clientId = _is.readString(3, false);
    }

    static Map<Integer, String> cache_params;

    static {
        cache_params = new HashMap<Integer, String>();
        cache_params.put(0, "");
    }
}
