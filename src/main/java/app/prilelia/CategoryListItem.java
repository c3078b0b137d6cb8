package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The software list card of a recommend page: its batches of recommended apps.
 * Field tags are assigned in declaration order.
 */
public final class CategoryListItem extends PrileLia {

    public int retCode = 0;
    public ArrayList<ConfigFileBatch> batches = null;

    public CategoryListItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (batches != null) {
            _os.write(batches, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        batches = (ArrayList<ConfigFileBatch>) _is.read(cache_batches, 1, false);
    }

    static ArrayList<ConfigFileBatch> cache_batches;

    static {
        cache_batches = new ArrayList<ConfigFileBatch>();
        cache_batches.add(new ConfigFileBatch());
    }
}
