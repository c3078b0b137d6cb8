package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class JumpUrlItem extends PrileLia {

    public JumpTarget target = null;
    public String url = "";

    public JumpUrlItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (target != null) {
            _os.write(target, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        target = (JumpTarget) _is.read(cache_target, 0, false);
        url = _is.readString(1, false);
    }

    static JumpTarget cache_target;

    static {
        cache_target = new JumpTarget();
    }
}
