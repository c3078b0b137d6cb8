package jceprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import app.prilelia.ConfigFileBatch;

import java.util.ArrayList;

/**
 * A page of the account's software backup list: result code and the batches of software items.
 * Field tags are assigned in declaration order.
 */
public final class MergeNode extends PrileLia {

    public int code = 0;
    public ArrayList<ConfigFileBatch> batches = null;

    public MergeNode() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        if (batches != null) {
            _os.write(batches, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        batches = (ArrayList<ConfigFileBatch>) _is.read(cache_batches, 1, false);
    }

    static ArrayList<ConfigFileBatch> cache_batches;

    static {
        cache_batches = new ArrayList<ConfigFileBatch>();
        cache_batches.add(new ConfigFileBatch());
    }
}
