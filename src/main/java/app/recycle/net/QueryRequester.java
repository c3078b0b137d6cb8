/*
 * Sends a paged card query for the current account as command 7025 through the shared network
 * manager and hands the reply to a QueryListener through QueryCallback. Only a QueryResponse whose
 * own result is zero reaches onSuccess, with its items and total. Every other outcome ends in
 * onError, and a null listener makes the reply silent.
 */
package app.recycle.net;

import protocol.QueryResponse;
import protocol.ReportDetail;

import com.qq.taf.jce.PrileLia;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.recycle.api.RecycleQueryApi;

/**
 * 卡片视图查询请求。
 */
public class QueryRequester implements RecycleQueryApi {
    private static final String TAG = "b";

    static class QueryCallback implements ResponseCallback {
        private QueryListener callback = null;

        public QueryCallback(QueryListener listener) {
            this.callback = listener;
        }

        @Override
        public void onFinish(int cmdId, int seqId, int result, int errCode, PrileLia prileLia) {
            // If the transport fails or the response is not a QueryResponse, onError is called
            // with the transport result or error code.
            if (result == 0 && prileLia != null && prileLia instanceof QueryResponse) {
                QueryResponse res = (QueryResponse) prileLia;
                // A zero server result means success; any other value is passed unchanged to
                // onError as the error code.
                int rst = res.result;
                if (rst == 0) {
                    if (callback != null) {
                        callback.onSuccess(res.items, res.total);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(rst);
                    }
                } 
            } else if (callback != null) {
                // When the transport result is zero but the payload is missing or of another type,
                // errCode is passed instead; e.g. result 0 with errCode 5 gives onError(5).
                callback.onError(result != 0 ? result : errCode);
            }
        }
    }

    @Override
    public void query(int type, int page, int count, QueryListener listener) {
        ReportDetail detail = new ReportDetail();
        detail.count = count;
        detail.type = type;
        detail.account = AccountApiProvider.getAccount().getAccount();
        detail.page = page;
        SharkNetworkManager.getInstance().sendRequestWithCallback(7025, 0, detail, new QueryResponse(), new QueryCallback(listener));
    }
}
