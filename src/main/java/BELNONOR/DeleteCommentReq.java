package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Removes one of the user's comments (command 7141): who asks, and which comment of which post.
 * Field tags are assigned in declaration order.
 */
public final class DeleteCommentReq extends PrileLia {

    public CommentHeader header = null;
    public String postId = "";
    public String commentId = "";

    public DeleteCommentReq() {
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
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (CommentHeader) _is.read(cache_header, 0, false);
        postId = _is.readString(1, false);
        commentId = _is.readString(2, false);
    }

    static CommentHeader cache_header;

    static {
        cache_header = new CommentHeader();
    }
}
