package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer of command 7054: the result of the item operation, 0 for success.
 * Field tags are assigned in declaration order.
 */
public final class PrivilegeRightItem extends PrileLia {

    public int result = 0;

    public PrivilegeRightItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
    }
}
