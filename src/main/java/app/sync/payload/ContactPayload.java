package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Payload of a contact item: its name and its vCard bytes.
 * Field tags are assigned in declaration order.
 */
public final class ContactPayload extends PrileLia {

    public ContactName name = null;
    public byte[] vcard = null;

    public ContactPayload() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (vcard != null) {
            _os.write(vcard, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = (ContactName) _is.read(cache_name, 0, false);
        vcard = _is.read(cache_vcard, 1, false);
    }

    static ContactName cache_name;
    static byte[] cache_vcard;

    static {
        cache_name = new ContactName();
        cache_vcard = new byte[1];
        cache_vcard[0] = 0;
    }
}
