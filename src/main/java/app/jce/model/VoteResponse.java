package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of a news vote: the server's return code, passed to the caller unchanged.
 * Field tags are assigned in declaration order.
 */
public final class VoteResponse extends PrileLia {

    public int retCode = 0;

    public VoteResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
    }
}
