package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Arguments of the cloud commands that take five fixed arguments.
 */
public final class ConchArgs extends PrileLia {

    public String arg1 = "";
    public String arg2 = "";
    public String arg3 = "";
    public String arg4 = "";
    public String arg5 = "";

    public ConchArgs() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (arg1 != null) {
            _os.write(arg1, 0);
        }
        if (arg2 != null) {
            _os.write(arg2, 1);
        }
        if (arg3 != null) {
            _os.write(arg3, 2);
        }
        if (arg4 != null) {
            _os.write(arg4, 3);
        }
        if (arg5 != null) {
            _os.write(arg5, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        arg1 = _is.readString(0, false);
        arg2 = _is.readString(1, false);
        arg3 = _is.readString(2, false);
        arg4 = _is.readString(3, false);
        arg5 = _is.readString(4, false);
    }
}
