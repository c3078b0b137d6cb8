package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Result of writing one received item: status, whether the item is complete, the
 * bytes written and the photo's new MD5.
 * Field tags are assigned in declaration order.
 */
public final class OperateRet extends PrileLia {

    public int status = 0;
    public byte isFinish = (byte) 0;
    public int size = 0;
    public String newAvatorMD5 = "";

    public OperateRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(status, 0);
        _os.write(isFinish, 1);
        _os.write(size, 2);
        if (newAvatorMD5 != null) {
            _os.write(newAvatorMD5, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        status = _is.read(status, 0, false);
        isFinish = _is.read(isFinish, 1, false);
        size = _is.read(size, 2, false);
        newAvatorMD5 = _is.readString(3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(status, "status");
        _ds.display(isFinish, "isFinish");
        _ds.display(size, "size");
        _ds.display(newAvatorMD5, "newAvatorMD5");
    }
}
