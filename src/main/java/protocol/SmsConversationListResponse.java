package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Reply of cmd 7044: the server's result code, the offset of the next page, whether more pages
 * follow (1) or not (0), the number of messages of all the conversations and this page's
 * conversations.
 * Field tags are assigned in declaration order.
 */
public final class SmsConversationListResponse extends PrileLia {

    public int resultCode = 0;
    public int nextOffset = 0;
    public int hasMore = 0;
    public int totalCount = 0;
    public ArrayList<SmsConversationInfo> conversations = null;

    public SmsConversationListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        _os.write(nextOffset, 1);
        _os.write(hasMore, 2);
        _os.write(totalCount, 3);
        if (conversations != null) {
            _os.write(conversations, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        nextOffset = _is.read(nextOffset, 1, false);
        hasMore = _is.read(hasMore, 2, false);
        totalCount = _is.read(totalCount, 3, false);
        conversations = (ArrayList<SmsConversationInfo>) _is.read(cache_conversations, 4, false);
    }

    static ArrayList<SmsConversationInfo> cache_conversations;

    static {
        cache_conversations = new ArrayList<SmsConversationInfo>();
        cache_conversations.add(new SmsConversationInfo());
    }
}
