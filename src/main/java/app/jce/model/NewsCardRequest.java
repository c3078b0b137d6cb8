package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks for the card list of a business.
 * Field tags are assigned in declaration order.
 */
public final class NewsCardRequest extends PrileLia {

    public long businessId = 0L;

    public NewsCardRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(businessId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        businessId = _is.read(businessId, 0, false);
    }
}
