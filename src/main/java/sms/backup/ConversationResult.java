/*
 * Carries one page of the conversation reply from ConversationFetcher to its callback: result
 * code, offset for the next request, server total, a more-pages flag and the mapped items. Every
 * number defaults to zero and the list to null, which is all a failed request leaves besides code
 * 602.
 */
package sms.backup;

import com.tencent.belnonor.ui.object.SelectableContact;

import java.util.List;

/**
 * 短信会话响应结果
 */
public class ConversationResult {
    private int resultCode = 0;
    private int nextOffset = 0;
    private int totalCount = 0;
    private int hasMore = 0;

    private List<SelectableContact> conversations = null;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<SelectableContact> getConversations() {
        return conversations;
    }

    public void setConversations(List<SelectableContact> conversations) {
        this.conversations = conversations;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

}
