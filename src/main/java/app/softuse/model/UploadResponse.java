package app.softuse.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a feature usage upload; resultCode 0 is success.
 * Field tags are assigned in declaration order.
 */
public final class UploadResponse extends PrileLia {

    public int resultCode = 0;

    public UploadResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
    }
}
