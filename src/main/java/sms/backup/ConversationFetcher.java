/*
 * Fetches one page of conversations from the server and hands the caller a ConversationResult.
 * requestConversations builds a request carrying the current account, the given cloud id, page
 * size, offset and guid, and sends it through the network manager. FetchResponseHandler then maps
 * the reply into SelectableContact items and calls the FetchCallback. It makes that call on both
 * the success and the failure branch of onFinish.
 */
package sms.backup;

import protocol.SmsConversationInfo;
import protocol.SmsConversationListRequest;
import protocol.SmsConversationListResponse;

import account.AccountInfo2;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.ui.object.SelectableContact;

import java.util.ArrayList;
import java.util.List;

public class ConversationFetcher {

    private static final String TAG = "a";

    public ConversationFetcher() {
    }

    /**
     * 请求拉取复原会话列表
     *
     * @param cloudId
     * @param count
     * @param offset
     * @param guid
     * @param callback
     */
    public void requestConversations(final String cloudId, final int count, final int offset, String guid, final FetchCallback callback) {
        // offset is where the page starts; SmsRestorePage passes in the nextOffset saved from its
        // previous reply.
        final SmsConversationListRequest request = buildRequest(cloudId, count, offset, guid);
        final ResponseCallback networkCallback = new FetchResponseHandler(callback);
        // The SmsConversationListResponse passed here is the expected response type;
        // FetchResponseHandler only accepts a SmsConversationListResponse reply.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7044, 0, request, new SmsConversationListResponse(), networkCallback);
    }

    private SmsConversationListRequest buildRequest(final String cloudId, final int count, final int offset, String guid) {
        final SmsConversationListRequest req = new SmsConversationListRequest();
        // The account is read from the AccountInfo2 singleton at send time, so the request carries
        // whatever account is current then.
        req.account = AccountInfo2.getInstance().toProto();
        req.cloudId = cloudId;
        req.count = count;
        req.offset = offset;
        req.guid = guid;
        return req;
    }

    /**
     * 请求回调接口<br>
     */
    public interface FetchCallback {
        /**
         * 返回结果
         *
         * @param result
         */
        void onResult(ConversationResult result);
    }

    /**
     * 网络请求回调
     */
    class FetchResponseHandler implements ResponseCallback {

        FetchCallback callback;

        public FetchResponseHandler(final FetchCallback callback) {
            this.callback = callback;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFinish(int bizType, int cmd, final int resultCode, int seqNo, PrileLia response) {
            // 请求结果处理
            ConversationResult result = new ConversationResult();
            // Success needs a zero transport result code and a reply of the expected type. The
            // server's own resultCode is then copied as is, so a successful exchange can still
            // report a non-zero code, such as the 2 that SmsRestorePage handles by logging out.
            if (resultCode == 0 && response != null && response instanceof SmsConversationListResponse) {
                SmsConversationListResponse rsp = (SmsConversationListResponse) response;
                result.setResultCode(rsp.resultCode);
                result.setNextOffset(rsp.nextOffset);
                result.setHasMore(rsp.hasMore);
                result.setTotalCount(rsp.totalCount);

                // A null conversation list from the server becomes an empty, non-null list, so
                // getConversations is never null on this branch.
                final List<SmsConversationInfo> datas = rsp.conversations;
                final List<SelectableContact> list = new ArrayList<SelectableContact>();
                if (datas != null) {
                    for (final SmsConversationInfo data : datas) {
                        SelectableContact item = new SelectableContact();

                        // Address, name, time, checked and the message count are copied.
                        item.setAddress(data.address);
                        item.setName(data.name);
                        item.setTimestamp(data.time);
                        item.setChecked(data.checked);
                        item.setCount(data.count);
                        list.add(item);
                    }
                }
                result.setConversations(list);
            } else {
                // A transport failure or unexpected reply is reported as 602. All other fields
                // stay at their defaults, and the conversation list stays null.
                result.setResultCode(602);
            }

            // With a null callback, the mapped result is simply dropped.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
