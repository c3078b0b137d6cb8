package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One media file of a media list: storage (internal or not), relative path, MD5, size
 * and name.
 * Field tags are assigned in declaration order.
 */
public final class MediaInfo extends PrileLia {

    public boolean storageType = false;
    public String relatedURI = "";
    public String mediaMD5 = "";
    public int size = 0;
    public String name = "";

    public MediaInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(storageType, 0);
        if (relatedURI != null) {
            _os.write(relatedURI, 1);
        }
        if (mediaMD5 != null) {
            _os.write(mediaMD5, 2);
        }
        _os.write(size, 3);
        if (name != null) {
            _os.write(name, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        storageType = _is.read(storageType, 0, false);
        relatedURI = _is.readString(1, false);
        mediaMD5 = _is.readString(2, false);
        size = _is.read(size, 3, false);
        name = _is.readString(4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(storageType ? 1 : 0, "storageType");
        _ds.display(relatedURI, "relatedURI");
        _ds.display(mediaMD5, "mediaMD5");
        _ds.display(size, "size");
        _ds.display(name, "name");
    }
}
