package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import header.ClientHeader;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class DeleteEntitiesRequest extends PrileLia {

    public ArrayList<DeleteEntityItem> entities = null;
    public ClientHeader header = null;

    public DeleteEntitiesRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (entities != null) {
            _os.write(entities, 0);
        }
        if (header != null) {
            _os.write(header, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        entities = (ArrayList<DeleteEntityItem>) _is.read(cache_entities, 0, false);
        header = (ClientHeader) _is.read(cache_header, 1, false);
    }

    static ArrayList<DeleteEntityItem> cache_entities;

    static {
        cache_entities = new ArrayList<DeleteEntityItem>();
        cache_entities.add(new DeleteEntityItem());
    }

    static ClientHeader cache_header = new ClientHeader();
}
