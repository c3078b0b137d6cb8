package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The account's cloud backup versions: result code (0 success), their number and the versions.
 * Field tags are assigned in declaration order.
 */
public final class GetTimeMachinesResponse extends PrileLia {

    public int resultCode = 0;
    public int count = 0;
    public ArrayList<TimeMachineInfo> list = null;

    public GetTimeMachinesResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        _os.write(count, 1);
        if (list != null) {
            _os.write(list, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        count = _is.read(count, 1, false);
        list = (ArrayList<TimeMachineInfo>) _is.read(cache_list, 2, false);
    }

    static ArrayList<TimeMachineInfo> cache_list;

    static {
        cache_list = new ArrayList<TimeMachineInfo>();
        cache_list.add(new TimeMachineInfo());
    }
}
