package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One data type a sender offers: count, size in KB, name and type.
 * Field tags are assigned in declaration order.
 */
public final class TransferDetail extends PrileLia {

    public int num = 0;
    public int sizeInK = 0;
    public String name = "";
    public int type = 0;

    public TransferDetail() {
    }

    public TransferDetail(int num, int sizeInK, String name, int type) {
        this.num = num;
        this.sizeInK = sizeInK;
        this.name = name;
        this.type = type;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(num, 0);
        _os.write(sizeInK, 1);
        if (name != null) {
            _os.write(name, 2);
        }
        _os.write(type, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        num = _is.read(num, 0, false);
        sizeInK = _is.read(sizeInK, 1, false);
        name = _is.readString(2, false);
        type = _is.read(type, 3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(num, "num");
        _ds.display(sizeInK, "sizeInK");
        _ds.display(name, "name");
        _ds.display(type, "type");
    }
}
