package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.TaskRecord;

import java.util.ArrayList;

/**
 * The completions of the tasks asked for: result code, server time and the records.
 * Field tags are assigned in declaration order.
 */
public final class GetTaskRecordsResponse extends PrileLia {

    public int retCode = 0;
    public long timestamp = 0L;
    public ArrayList<TaskRecord> records = null;

    public GetTaskRecordsResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(timestamp, 1);
        if (records != null) {
            _os.write(records, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        timestamp = _is.read(timestamp, 1, false);
        records = (ArrayList<TaskRecord>) _is.read(cache_records, 2, false);
    }

    static ArrayList<TaskRecord> cache_records;

    static {
        cache_records = new ArrayList<TaskRecord>();
        cache_records.add(new TaskRecord());
    }
}
