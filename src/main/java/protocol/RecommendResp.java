package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecommendResp extends PrileLia {

    public ArrayList<app.prilelia.ConfigFileBatch> batches = null;

    public RecommendResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (batches != null) {
            _os.write(batches, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        batches = (ArrayList<app.prilelia.ConfigFileBatch>) _is.read(cache_batches, 0, false);
    }

    static ArrayList<app.prilelia.ConfigFileBatch> cache_batches;

    static {
        cache_batches = new ArrayList<app.prilelia.ConfigFileBatch>();
        cache_batches.add(new app.prilelia.ConfigFileBatch());
    }
}
