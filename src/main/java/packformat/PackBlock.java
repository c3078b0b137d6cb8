package packformat;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One block of a local contact pack: the contact records written together.
 * Field tags are assigned in declaration order.
 */
public final class PackBlock extends PrileLia {

    public ArrayList<PackContactRecord> records = null;

    public PackBlock() {
    }

    public PackBlock(ArrayList<PackContactRecord> records) {
        this.records = records;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (records != null) {
            _os.write(records, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        records = (ArrayList<PackContactRecord>) _is.read(cache_records, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(records, "records");
    }

    static ArrayList<PackContactRecord> cache_records;

    static {
        cache_records = new ArrayList<PackContactRecord>();
        cache_records.add(new PackContactRecord());
    }
}
