package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Body of an app list package.
 * Field tags are assigned in declaration order.
 */
public final class SoftwareDataList extends PrileLia {

    public ArrayList<SoftwareInfo> softwareInfo = null;

    public SoftwareDataList() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (softwareInfo != null) {
            _os.write(softwareInfo, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        softwareInfo = (ArrayList<SoftwareInfo>) _is.read(cache_softwareInfo, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(softwareInfo, "softwareInfo");
    }

    static ArrayList<SoftwareInfo> cache_softwareInfo;

    static {
        cache_softwareInfo = new ArrayList<SoftwareInfo>();
        cache_softwareInfo.add(new SoftwareInfo());
    }
}
