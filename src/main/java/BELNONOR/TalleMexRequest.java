package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TalleMexRequest extends PrileLia {

    public ExtraItem extra = null;
    public ContactItem context = null;

    public TalleMexRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (extra != null) {
            _os.write(extra, 0);
        }
        if (context != null) {
            _os.write(context, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        extra = (ExtraItem) _is.read(cache_extra, 0, false);
        context = (ContactItem) _is.read(cache_context, 1, false);
    }

    static ExtraItem cache_extra;
    static ContactItem cache_context;

    static {
        cache_extra = new ExtraItem();
        cache_context = new ContactItem();
    }
}
