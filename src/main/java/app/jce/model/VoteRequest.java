package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Vote for one option of a news vote card (command 7144).
 * Field tags are assigned in declaration order.
 */
public final class VoteRequest extends PrileLia {

    public String guid = "";
    public String url = "";
    public int optionIndex = 0;

    public VoteRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        _os.write(optionIndex, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
        url = _is.readString(1, false);
        optionIndex = _is.read(optionIndex, 2, false);
    }
}
