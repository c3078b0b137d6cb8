package goldmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The completions of one gold task.
 * Field tags are assigned in declaration order.
 */
public final class TaskRecord extends PrileLia {

    public ArrayList<RecordItem> records = null;

    public TaskRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (records != null) {
            _os.write(records, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        records = (ArrayList<RecordItem>) _is.read(cache_records, 0, false);
    }

    static ArrayList<RecordItem> cache_records;

    static {
        cache_records = new ArrayList<RecordItem>();
        cache_records.add(new RecordItem());
    }
}
