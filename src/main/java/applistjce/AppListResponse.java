package applistjce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import app.prilelia.ConfigFileBatch;

import java.util.ArrayList;

/**
 * Answer to the installed package upload: the result (0 is success) and the recommend batches for
 * the asked pages.
 * Field tags are assigned in declaration order.
 */
public final class AppListResponse extends PrileLia {

    public int result = 0;
    public ArrayList<ConfigFileBatch> batches = null;

    public AppListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (batches != null) {
            _os.write(batches, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        batches = (ArrayList<ConfigFileBatch>) _is.read(cache_batches, 1, false);
    }

    static ArrayList<ConfigFileBatch> cache_batches;

    static {
        cache_batches = new ArrayList<ConfigFileBatch>();
        cache_batches.add(new ConfigFileBatch());
    }
}
