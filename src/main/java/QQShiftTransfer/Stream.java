package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One piece of a file (photo, music, video, app or contact photo).
 * Field tags are assigned in declaration order.
 */
public final class Stream extends PrileLia {

    public byte[] streamData = null;
    public StreamInfo streamInfo = null;

    public Stream() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (streamData != null) {
            _os.write(streamData, 0);
        }
        if (streamInfo != null) {
            _os.write(streamInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        streamData = _is.read(cache_streamData, 0, false);
        streamInfo = (StreamInfo) _is.read(cache_streamInfo, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(streamData, "streamData");
    }

    static byte[] cache_streamData;
    static StreamInfo cache_streamInfo;

    static {
        cache_streamData = new byte[1];
        cache_streamInfo = new StreamInfo();
    }
}
