package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CommentListReq extends PrileLia {

    public String account = "";
    public String postId = "";
    public int start = 0;
    public int pageSize = 0;

    public CommentListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (postId != null) {
            _os.write(postId, 1);
        }
        _os.write(start, 2);
        _os.write(pageSize, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        postId = _is.readString(1, false);
        start = _is.read(start, 2, false);
        pageSize = _is.read(pageSize, 3, false);
    }
}
