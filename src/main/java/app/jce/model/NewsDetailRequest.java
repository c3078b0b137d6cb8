package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks for the cards of one list, by the id and time stamp the list came with.
 * Field tags are assigned in declaration order.
 */
public final class NewsDetailRequest extends PrileLia {

    public long id = 0L;
    public String timeStamp = "";

    public NewsDetailRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        if (timeStamp != null) {
            _os.write(timeStamp, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        timeStamp = _is.readString(1, false);
    }
}
