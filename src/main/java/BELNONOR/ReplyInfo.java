package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReplyInfo extends PrileLia {

    public String userId = "";
    public String nickName = "";
    public String content = "";
    public String replyToName = "";
    public String replyId = "";
    public String commentId = "";
    public int viewCount = 0;
    public long createTime = 0L;
    public int likeCount = 0;
    public boolean liked = false;
    public int userType = 0;

    public ReplyInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
        if (nickName != null) {
            _os.write(nickName, 1);
        }
        if (content != null) {
            _os.write(content, 2);
        }
        if (replyToName != null) {
            _os.write(replyToName, 3);
        }
        if (replyId != null) {
            _os.write(replyId, 4);
        }
        if (commentId != null) {
            _os.write(commentId, 5);
        }
        _os.write(viewCount, 6);
        _os.write(createTime, 7);
        _os.write(likeCount, 8);
        _os.write(liked, 9);
        _os.write(userType, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        userId = _is.readString(0, false);
        nickName = _is.readString(1, false);
        content = _is.readString(2, false);
        replyToName = _is.readString(3, false);
        replyId = _is.readString(4, false);
        commentId = _is.readString(5, false);
        viewCount = _is.read(viewCount, 6, false);
        createTime = _is.read(createTime, 7, false);
        likeCount = _is.read(likeCount, 8, false);
        liked = _is.read(liked, 9, false);
        userType = _is.read(userType, 10, false);
    }
}
