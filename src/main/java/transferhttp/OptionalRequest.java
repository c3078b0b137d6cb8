package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 11: an extra command of the sender (arg0 the command) with free arguments.
 * Field tags are assigned in declaration order.
 */
public final class OptionalRequest extends PrileLia {

    public int arg0 = 0;
    public int arg1 = 0;
    public int arg2 = 0;
    public String str1 = "";
    public String str2 = "";
    public byte[] data = null;

    public OptionalRequest() {
    }

    public OptionalRequest(int arg0, int arg1, int arg2, String str1, String str2, byte[] data) {
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.str1 = str1;
        this.str2 = str2;
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(arg0, 0);
        _os.write(arg1, 1);
        _os.write(arg2, 2);
        if (str1 != null) {
            _os.write(str1, 3);
        }
        if (str2 != null) {
            _os.write(str2, 4);
        }
        if (data != null) {
            _os.write(data, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        arg0 = _is.read(arg0, 0, false);
        arg1 = _is.read(arg1, 1, false);
        arg2 = _is.read(arg2, 2, false);
        str1 = _is.readString(3, false);
        str2 = _is.readString(4, false);
        data = _is.read(cache_data, 5, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(arg0, "arg0");
        _ds.display(arg1, "arg1");
        _ds.display(arg2, "arg2");
        _ds.display(str1, "str1");
        _ds.display(str2, "str2");
        _ds.display(data, "data");
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }
}
