package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class DeleteEntityItem extends PrileLia {

    public String entityId = "";
    public ArrayList<String> valueIds = null;

    public DeleteEntityItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (entityId != null) {
            _os.write(entityId, 0);
        }
        if (valueIds != null) {
            _os.write(valueIds, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        entityId = _is.readString(0, false);
        valueIds = (ArrayList<String>) _is.read(cache_valueIds, 1, false);
    }

    static ArrayList<String> cache_valueIds;

    static {
        cache_valueIds = new ArrayList<String>();
        cache_valueIds.add("");
    }
}
