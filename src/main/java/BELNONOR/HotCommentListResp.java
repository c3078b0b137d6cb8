package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class HotCommentListResp extends PrileLia {

    public int result = 0;
    public int totalCount = 0;
    public int readCount = 0;
    public ArrayList<ReplyInfo> replyList = null;

    public HotCommentListResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        _os.write(totalCount, 1);
        _os.write(readCount, 2);
        if (replyList != null) {
            _os.write(replyList, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        totalCount = _is.read(totalCount, 1, false);
        readCount = _is.read(readCount, 2, false);
        replyList = (ArrayList<ReplyInfo>) _is.read(cache_replyList, 3, false);
    }

    static ArrayList<ReplyInfo> cache_replyList;

    static {
        cache_replyList = new ArrayList<ReplyInfo>();
        cache_replyList.add(new ReplyInfo());
    }
}
