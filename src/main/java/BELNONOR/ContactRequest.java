package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import header.ClientHeader;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ContactRequest extends PrileLia {

    public ClientHeader header = null;
    public int mode = 0;
    public ArrayList<ContactEntity> entities = null;

    public ContactRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        _os.write(mode, 1);
        if (entities != null) {
            _os.write(entities, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ClientHeader) _is.read(cache_header, 0, false);
        mode = _is.read(mode, 1, false);
        entities = (ArrayList<ContactEntity>) _is.read(cache_entities, 2, false);
    }

    static ArrayList<ContactEntity> cache_entities;

    static {
        cache_entities = new ArrayList<ContactEntity>();
        cache_entities.add(new ContactEntity());
    }

    static ClientHeader cache_header = new ClientHeader();
}
