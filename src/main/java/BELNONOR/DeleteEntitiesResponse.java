package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class DeleteEntitiesResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<EntityResult> results = null;
    public boolean hasMore = false;
    public int nextVersion = 0;

    public DeleteEntitiesResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (results != null) {
            _os.write(results, 1);
        }
        _os.write(hasMore, 2);
        _os.write(nextVersion, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        results = (ArrayList<EntityResult>) _is.read(cache_results, 1, false);
        hasMore = _is.read(hasMore, 2, false);
        nextVersion = _is.read(nextVersion, 3, false);
    }

    static ArrayList<EntityResult> cache_results;

    static {
        cache_results = new ArrayList<EntityResult>();
        cache_results.add(new EntityResult());
    }
}
