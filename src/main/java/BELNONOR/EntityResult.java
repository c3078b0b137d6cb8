package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class EntityResult extends PrileLia {

    public String entityId = "";
    public ArrayList<ValueResult> valueResults = null;

    public EntityResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (entityId != null) {
            _os.write(entityId, 0);
        }
        if (valueResults != null) {
            _os.write(valueResults, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        entityId = _is.readString(0, false);
        valueResults = (ArrayList<ValueResult>) _is.read(cache_valueResults, 1, false);
    }

    static ArrayList<ValueResult> cache_valueResults;

    static {
        cache_valueResults = new ArrayList<ValueResult>();
        cache_valueResults.add(new ValueResult());
    }
}
