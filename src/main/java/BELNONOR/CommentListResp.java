package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CommentListResp extends PrileLia {

    public int result = 0;
    public int totalCount = 0;
    public int readCount = 0;
    public ArrayList<CommentInfo> commentList = null;
    public ArrayList<CommentInfo> topCommentList = null;
    public int pageSizeConfig = 0;

    public CommentListResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        _os.write(totalCount, 1);
        _os.write(readCount, 2);
        if (commentList != null) {
            _os.write(commentList, 3);
        }
        if (topCommentList != null) {
            _os.write(topCommentList, 4);
        }
        _os.write(pageSizeConfig, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        totalCount = _is.read(totalCount, 1, false);
        readCount = _is.read(readCount, 2, false);
        commentList = (ArrayList<CommentInfo>) _is.read(cache_commentList, 3, false);
        topCommentList = (ArrayList<CommentInfo>) _is.read(cache_topCommentList, 4, false);
        pageSizeConfig = _is.read(pageSizeConfig, 5, false);
    }

    static ArrayList<CommentInfo> cache_commentList;
    static ArrayList<CommentInfo> cache_topCommentList;

    static {
        cache_commentList = new ArrayList<CommentInfo>();
        cache_commentList.add(new CommentInfo());
        cache_topCommentList = new ArrayList<CommentInfo>();
        cache_topCommentList.add(new CommentInfo());
    }
}
