package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class Img2DocResponse extends PrileLia {

    public String fileId = "";
    public int result = 0;

    public Img2DocResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (fileId != null) {
            _os.write(fileId, 0);
        }
        _os.write(result, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        fileId = _is.readString(0, false);
        result = _is.read(result, 1, false);
    }
}
