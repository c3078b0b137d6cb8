package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CommentInfo extends PrileLia {

    public String commentId = "";
    public String nickName = "";
    public String avatarUrl = "";
    public String content = "";
    public long createTime = 0L;
    public int likeCount = 0;
    public boolean liked = false;
    public int replyCount = 0;
    public String userId = "";
    public int userType = 0;
    public ArrayList<ReplyInfo> replies = null;

    public CommentInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (commentId != null) {
            _os.write(commentId, 0);
        }
        if (nickName != null) {
            _os.write(nickName, 1);
        }
        if (avatarUrl != null) {
            _os.write(avatarUrl, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
        _os.write(createTime, 4);
        _os.write(likeCount, 5);
        _os.write(liked, 6);
        _os.write(replyCount, 7);
        if (userId != null) {
            _os.write(userId, 8);
        }
        _os.write(userType, 9);
        if (replies != null) {
            _os.write(replies, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        commentId = _is.readString(0, false);
        nickName = _is.readString(1, false);
        avatarUrl = _is.readString(2, false);
        content = _is.readString(3, false);
        createTime = _is.read(createTime, 4, false);
        likeCount = _is.read(likeCount, 5, false);
        liked = _is.read(liked, 6, false);
        replyCount = _is.read(replyCount, 7, false);
        userId = _is.readString(8, false);
        userType = _is.read(userType, 9, false);
        replies = (ArrayList<ReplyInfo>) _is.read(cache_replies, 10, false);
    }

    static ArrayList<ReplyInfo> cache_replies;

    static {
        cache_replies = new ArrayList<ReplyInfo>();
        cache_replies.add(new ReplyInfo());
    }
}
