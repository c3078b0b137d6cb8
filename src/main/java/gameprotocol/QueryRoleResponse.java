package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer to the role query: return code (0 on success), message and the roles (id -> name).
 * Field tags are assigned in declaration order.
 */
public final class QueryRoleResponse extends PrileLia {

    public int retCode = 0;
    public String message = "";
    public Map<String, String> params = null;

    public QueryRoleResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (message != null) {
            _os.write(message, 1);
        }
        if (params != null) {
            _os.write(params, 2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        message = _is.readString(1, false);
        params = (Map<String, String>) _is.read(cache_params, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(retCode, "retCode");
        _ds.display(message, "message");
        _ds.display(params, "params");
    }

    static Map<String, String> cache_params;

    static {
        cache_params = new HashMap<String, String>();
        cache_params.put("", "");
    }
}
