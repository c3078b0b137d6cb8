package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SyncContactRequest extends PrileLia {

    public ContactItem context = null;
    public int scene = 0;
    public ExtraItem extra = null;

    public SyncContactRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (context != null) {
            _os.write(context, 0);
        }
        _os.write(scene, 1);
        if (extra != null) {
            _os.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        context = (ContactItem) _is.read(cache_context, 0, false);
        scene = _is.read(scene, 1, false);
        extra = (ExtraItem) _is.read(cache_extra, 2, false);
    }

    static ContactItem cache_context;
    static ExtraItem cache_extra;

    static {
        cache_context = new ContactItem();
        cache_extra = new ExtraItem();
    }
}
