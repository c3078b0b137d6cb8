package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a phone number registration.
 */
public final class RegisterResponse extends PrileLia {

    public ResponseHead head = null;

    public RegisterResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (head != null) {
            _os.write(head, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        head = (ResponseHead) _is.read(cache_head, 0, false);
    }

    static ResponseHead cache_head;

    static {
        cache_head = new ResponseHead();
    }
}
