package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class UploadContactItem extends PrileLia {

    public float score = 0f;
    public int merged = 0;
    public int newEntry = 0;
    public String number = "";
    public String name = "";
    public boolean localOnly = false;

    public UploadContactItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(score, 0);
        _os.write(merged, 1);
        _os.write(newEntry, 2);
        if (number != null) {
            _os.write(number, 3);
        }
        if (name != null) {
            _os.write(name, 4);
        }
        _os.write(localOnly, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        score = _is.read(score, 0, false);
        merged = _is.read(merged, 1, false);
        newEntry = _is.read(newEntry, 2, false);
        number = _is.readString(3, false);
        name = _is.readString(4, false);
        localOnly = _is.read(localOnly, 5, false);
    }
}
