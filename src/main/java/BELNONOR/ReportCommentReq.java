package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReportCommentReq extends PrileLia {

    public CommentHeader header = null;
    public String postId = "";
    public String commentId = "";
    public String content = "";
    public String formId = "";
    public String userToken = "";
    public String secret = "";

    public ReportCommentReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (postId != null) {
            _os.write(postId, 1);
        }
        if (commentId != null) {
            _os.write(commentId, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
        if (formId != null) {
            _os.write(formId, 4);
        }
        if (userToken != null) {
            _os.write(userToken, 5);
        }
        if (secret != null) {
            _os.write(secret, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (CommentHeader) _is.read(cache_header, 0, false);
        postId = _is.readString(1, false);
        commentId = _is.readString(2, false);
        content = _is.readString(3, false);
        formId = _is.readString(4, false);
        userToken = _is.readString(5, false);
        secret = _is.readString(6, false);
    }

    static CommentHeader cache_header;

    static {
        cache_header = new CommentHeader();
    }
}
