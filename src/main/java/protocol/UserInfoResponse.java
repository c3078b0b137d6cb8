package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class UserInfoResponse extends PrileLia {

    public int code = 0;
    public byte flag = 0;
    public String param = "";
    public String extra = "";
    public ArrayList<String> names = null;

    public UserInfoResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(flag, 1);
        if (param != null) {
            _os.write(param, 2);
        }
        if (extra != null) {
            _os.write(extra, 3);
        }
        if (names != null) {
            _os.write(names, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        flag = _is.read(flag, 1, false);
        param = _is.readString(2, false);
        extra = _is.readString(3, false);
        names = (ArrayList<String>) _is.read(cache_names, 4, false);
    }

    static ArrayList<String> cache_names;

    static {
        cache_names = new ArrayList<String>();
        cache_names.add("");
    }
}
