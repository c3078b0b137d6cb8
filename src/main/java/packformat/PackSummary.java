package packformat;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * What a local contact pack holds: the data type, the number of entries, a name and extra
 * information (the pack writer stores the group count there).
 * Field tags are assigned in declaration order.
 */
public final class PackSummary extends PrileLia {

    public int type = 0;
    public int count = 0;
    public String name = "";
    public String extraInfo = "";

    public PackSummary() {
    }

    public PackSummary(int type, int count, String name, String extraInfo) {
        this.type = type;
        this.count = count;
        this.name = name;
        this.extraInfo = extraInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(count, 1);
        if (name != null) {
            _os.write(name, 2);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        count = _is.read(count, 1, false);
        name = _is.readString(2, false);
        extraInfo = _is.readString(3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(type, "type");
        _ds.display(count, "count");
        _ds.display(name, "name");
        _ds.display(extraInfo, "extraInfo");
    }
}
