package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class HotWord extends PrileLia {

    public String word = "";

    public HotWord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (word != null) {
            _os.write(word, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        word = _is.readString(0, false);
    }
}
