package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Where a pushed item comes from: the source (business) id its push records are kept under.
 * Field tags are assigned in declaration order.
 */
public final class ProfileSource extends PrileLia {
    public int sourceId = 0;

    public ProfileSource() {
    }

    @Override
    public PrileLia newInit() {
        return new ProfileSource();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(sourceId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sourceId = _is.read(sourceId, 0, false);
    }

}
