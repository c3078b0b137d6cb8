package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Where one piece of a file stream belongs: the file's id, the number of pieces and this
 * piece's number.
 * Field tags are assigned in declaration order.
 */
public final class StreamInfo extends PrileLia {

    public String ID = "";
    public int packNum = 0;
    public int packSeqNo = 0;

    public StreamInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (ID != null) {
            _os.write(ID, 0);
        }
        _os.write(packNum, 1);
        _os.write(packSeqNo, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ID = _is.readString(0, false);
        packNum = _is.read(packNum, 1, false);
        packSeqNo = _is.read(packSeqNo, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(ID, "ID");
        _ds.display(packNum, "packNum");
        _ds.display(packSeqNo, "packSeqNo");
    }
}
