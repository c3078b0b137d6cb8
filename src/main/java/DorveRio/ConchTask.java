package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A task of cloud commands: task id, task sequence number and its commands.
 */
public final class ConchTask extends PrileLia {

    public long taskId = 0L;
    public long taskSeqno = 0L;
    public ArrayList<GalroDorInfo> conchList = null;

    public ConchTask() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(taskSeqno, 1);
        if (conchList != null) {
            _os.write(conchList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        taskSeqno = _is.read(taskSeqno, 1, false);
        conchList = (ArrayList<GalroDorInfo>) _is.read(cache_conchList, 2, false);
    }

    static ArrayList<GalroDorInfo> cache_conchList;

    static {
        cache_conchList = new ArrayList<GalroDorInfo>();
        cache_conchList.add(new GalroDorInfo());
    }
}
