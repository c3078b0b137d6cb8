package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class FriendItem extends PrileLia {

    public String name = "";
    public String avatarUrl = "";
    public long uin = 0L;
    public float affinity = 0.0f;
    public String signature = "";

    public FriendItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (avatarUrl != null) {
            _os.write(avatarUrl, 1);
        }
        _os.write(uin, 2);
        _os.write(affinity, 3);
        if (signature != null) {
            _os.write(signature, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        avatarUrl = _is.readString(1, false);
        uin = _is.read(uin, 2, false);
        affinity = _is.read(affinity, 3, false);
        signature = _is.readString(4, false);
    }
}
