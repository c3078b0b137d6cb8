package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class UpdateBigRequest extends PrileLia {

    public ContactItem context = null;

    public UpdateBigRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (context != null) {
            _os.write(context, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        context = (ContactItem) _is.read(cache_context, 0, false);
    }

    static ContactItem cache_context;

    static {
        cache_context = new ContactItem();
    }
}
