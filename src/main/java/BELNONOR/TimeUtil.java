package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One software action report (a click on a recommended app): where it was shown, what was done
 * and which software it was.
 * Field tags are assigned in declaration order.
 */
public final class TimeUtil extends PrileLia {

    public int categoryId = 0;
    public int subCategoryId = 0;
    public int position = 0;
    public int actionType = 0;
    public int sourceType = 0;
    public String reportData = "";
    public SoftKey softKey = null;

    public TimeUtil() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(categoryId, 0);
        _os.write(subCategoryId, 1);
        _os.write(position, 2);
        _os.write(actionType, 3);
        _os.write(sourceType, 4);
        if (reportData != null) {
            _os.write(reportData, 5);
        }
        if (softKey != null) {
            _os.write(softKey, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        categoryId = _is.read(categoryId, 0, false);
        subCategoryId = _is.read(subCategoryId, 1, false);
        position = _is.read(position, 2, false);
        actionType = _is.read(actionType, 3, false);
        sourceType = _is.read(sourceType, 4, false);
        reportData = _is.readString(5, false);
        softKey = (SoftKey) _is.read(cache_softKey, 6, false);
    }

    static SoftKey cache_softKey;

    static {
        cache_softKey = new SoftKey();
    }
}
