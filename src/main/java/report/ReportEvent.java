package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One push event reported to the push server: the message, what happened to it (1 arrived, 3 clicked, ...) and when.
 * Field tags are assigned in declaration order.
 */
public final class ReportEvent extends PrileLia {

    public String tid = "";
    public long sno = 0L;
    public int bid = 0;
    public int type = 0;
    public long time = 0L;
    public int flag = 0;
    public int source = 0;
    public byte[] data = null;
    public long pushId = 0L;
    public int cmd = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tid != null) {
            _os.write(tid, 0);
        }
        _os.write(sno, 1);
        _os.write(bid, 2);
        _os.write(type, 3);
        _os.write(time, 4);
        _os.write(flag, 5);
        _os.write(source, 6);
        if (data != null) {
            _os.write(data, 7);
        }
        _os.write(pushId, 8);
        _os.write(cmd, 9);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        tid = _is.read(tid, 0, false);
        sno = _is.read(sno, 1, false);
        bid = _is.read(bid, 2, false);
        type = _is.read(type, 3, false);
        time = _is.read(time, 4, false);
        flag = _is.read(flag, 5, false);
        source = _is.read(source, 6, false);
        data = _is.read(cache_data, 7, false);
        pushId = _is.read(pushId, 8, false);
        cmd = _is.read(cmd, 9, false);
    }

    static byte[] cache_data = new byte[] { 0 };
}
