/*
 * Sends comment list, hot-reply list, submit, delete and report requests through
 * SharkNetworkManager and turns each response into calls on a small callback interface. Every
 * response handler follows the same order: a non-zero transport flag is reported as retFlag +
 * 10000, a missing or wrongly typed response as retFlag + 1000, and otherwise the server result
 * code picks the callback. List requests carry the plain account and a page size chosen by network
 * type. Write requests carry a CommentHeader with account, login key and a mapped login type. The
 * static viewModel is shared state whose page size is refreshed from each successful comment-list
 * reply.
 */
package comment;

import BELNONOR.CommentHeader;
import BELNONOR.CommentListReq;
import BELNONOR.CommentListResp;
import BELNONOR.CountHolder;
import BELNONOR.DeleteCommentReq;
import BELNONOR.HotCommentListReq;
import BELNONOR.HotCommentListResp;
import BELNONOR.ReportCommentReq;
import BELNONOR.ReportCommentResp;
import BELNONOR.SubmitCommentReq;
import BELNONOR.SubmitCommentResp;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;
import com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewModel;

import network.NetworkChecker;

import java.util.ArrayList;
import app.AppContext;

public class CommentRequests {

    /**
     * Shared by all callers; only loadComments writes to it, through setPageSize after a
     * successful list load.
     */
    public static CommentPagingModel viewModel = new CommentPagingModel();

    public CommentRequests() {
    }

    /**
     * start is passed unchanged into the request and the page size comes from pageSize(), so a
     * request made on Wi-Fi asks for 100 items.
     */
    public static void loadComments(String postId, int start, final CommentPageCallback callback) {
        CommentListReq req = buildCommentListRequest(postId, start, pageSize());
        SharkNetworkManager.getInstance().sendRequestWithCallback(7138, req, new CommentListResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                if (retFlag != 0) {
                    // A transport failure with retFlag 3 reaches the caller as 10003.
                    callback.onError(retFlag + 10000);
                    return;
                }
                if (resp == null || !(resp instanceof CommentListResp)) {
                    // retFlag is already 0 on this path, so this code is always 1000.
                    callback.onError(retFlag + 1000);
                    return;
                }
                CommentListResp res = (CommentListResp) resp;
                switch (res.result) {
                    case 0:
                        // Both regular and top comments go through toCommentList, which gives null
                        // for an empty list, so either list argument may be null.
                        callback.onLoaded(
                                CommentConverter.toCommentList(res.commentList),
                                CommentConverter.toCommentList(res.topCommentList),
                                res.totalCount,
                                res.readCount
                        );
                        // The page size is updated after onLoaded runs, so the callback still sees
                        // the previous value; a pageSizeConfig of 80 shifted right by two gives
                        // 20.
                        viewModel.setPageSize(res.pageSizeConfig >> 2);
                        break;
                    // Result 1 and every other non-zero result both reach onError with the raw
                    // result.
                    case 1:
                        callback.onError(res.result);
                        break;
                    default:
                        callback.onError(res.result);
                }
            }
        });
    }


    /**
     * Follows the same flow as loadComments but uses command 7139 and reply view models, and it
     * does not touch viewModel.
     */
    public static void loadHotComments(String postId, int start, final HotCommentCallback callback) {
        HotCommentListReq req = buildHotListRequest(postId, start, pageSize());
        SharkNetworkManager.getInstance().sendRequestWithCallback(7139, req, new HotCommentListResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                if (retFlag != 0) {
                    callback.onError(retFlag + 10000);
                    return;
                }
                if (resp == null || !(resp instanceof HotCommentListResp)) {
                    callback.onError(retFlag + 1000);
                    return;
                }
                HotCommentListResp res = (HotCommentListResp) resp;
                switch (res.result) {
                    case 0:
                        callback.onLoaded(
                                CommentConverter.toReplyList(res.replyList),
                                res.totalCount,
                                res.readCount
                        );
                        break;
                    case 1:
                        callback.onError(res.result);
                        break;
                    default:
                        callback.onError(res.result);
                }
            }
        });
    }

    /**
     * Gives 100 items per page on Wi-Fi and 20 otherwise. It is read each time a request is built,
     * so a network change applies to the next load.
     */
    private static int pageSize() {
        return NetworkChecker.isWifi(AppContext.context) ? 100 : 20;
    }

    private static CommentListReq buildCommentListRequest(String postId, int start, int pageSize) {
        CommentListReq req = new CommentListReq();
        // The account is read from AccountApiProvider when the request is built, not cached, so an
        // account switch applies to the next request.
        req.account = AccountApiProvider.getAccount().getAccount();
        req.postId = postId;
        req.start = start;
        req.pageSize = pageSize;
        return req;
    }

    private static HotCommentListReq buildHotListRequest(String postId, int start, int pageSize) {
        HotCommentListReq req = new HotCommentListReq();
        req.account = AccountApiProvider.getAccount().getAccount();
        req.postId = postId;
        req.start = start;
        req.pageSize = pageSize;
        return req;
    }


    /**
     * Results other than 0, 1, 4, 5 and 6 match no case, so no callback runs for them.
     */
    public static void postComment(String postId, String text, final ActionCallback callback) {
        SubmitCommentReq req = buildSubmitRequest(postId, text);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7140, req, new SubmitCommentResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                if (retFlag != 0) {
                    callback.onResultCode(retFlag + 10000);
                    return;
                }
                if (resp == null || !(resp instanceof SubmitCommentResp)) {
                    callback.onResultCode(retFlag + 1000);
                    return;
                }
                SubmitCommentResp res = (SubmitCommentResp) resp;
                switch (res.result) {
                    case 0:
                        callback.onOk();
                        break;
                    case 1:
                        callback.onResultCode(res.result);
                        break;
                    case 6:
                        callback.onDeleted();
                        break;
                    case 4:
                        callback.onBanned();
                        break;
                    case 5:
                        callback.onLimited();
                        break;
                }
            }
        });
    }

    public static void removeComment(String postId, String commentId, final ActionCallback callback) {
        DeleteCommentReq req = buildDeleteRequest(postId, commentId);
        // Delete replies come back as a CountHolder whose value field serves as the result code,
        // mapped with the same cases as postComment.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7141, req, new CountHolder(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                if (retFlag != 0) {
                    callback.onResultCode(retFlag + 10000);
                    return;
                }
                if (resp == null || !(resp instanceof CountHolder)) {
                    callback.onResultCode(retFlag + 1000);
                    return;
                }

                CountHolder res = (CountHolder) resp;
                switch (res.value) {
                    case 0:
                        callback.onOk();
                        break;
                    case 1:
                        callback.onResultCode(res.value);
                        break;
                    case 6:
                        callback.onDeleted();
                        break;
                    case 4:
                        callback.onBanned();
                        break;
                    case 5:
                        callback.onLimited();
                        break;
                }
            }
        });
    }

    /**
     * The report carries the common header plus the user token and secret. Result 0 hands the
     * server message to onMessage, 2 gives onSuccess, 3 gives onDone and 6 gives onRejected; any
     * other value besides 1 gets no callback.
     */
    public static void reportComment(String postId, String commentId, String content, String formId, final ReportCallback callback) {
        ReportCommentReq req = buildReportRequest(postId, commentId, content, formId);
        SharkNetworkManager.getInstance().sendRequestWithCallback(7143, req, new ReportCommentResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                if (retFlag != 0) {
                    callback.onCodeError(retFlag + 10000);
                    return;
                }
                if (resp == null || !(resp instanceof ReportCommentResp)) {
                    callback.onCodeError(retFlag + 1000);
                    return;
                }

                ReportCommentResp res = (ReportCommentResp) resp;
                switch (res.result) {
                    case 0:
                        callback.onMessage(res.message);
                        break;
                    case 1:
                        callback.onCodeError(res.result);
                        break;
                    case 2:
                        callback.onSuccess();
                        break;
                    case 3:
                        callback.onDone();
                        break;
                    case 6:
                        callback.onRejected();
                        break;
                }
            }
        });
    }


    /**
     * A submit carries only the header, post id and text; unlike list requests it has no paging
     * fields.
     */
    private static SubmitCommentReq buildSubmitRequest(String postId, String text) {
        SubmitCommentReq req = new SubmitCommentReq();
        req.header = buildHeader();
        req.postId = postId;
        req.content = text;
        return req;
    }

    private static DeleteCommentReq buildDeleteRequest(String postId, String commentId) {
        DeleteCommentReq req = new DeleteCommentReq();
        req.header = buildHeader();
        req.postId = postId;
        req.commentId = commentId;
        return req;
    }

    private static ReportCommentReq buildReportRequest(String postId, String commentId, String content, String formId) {
        ReportCommentReq req = new ReportCommentReq();
        req.header = buildHeader();
        req.postId = postId;
        req.commentId = commentId;
        req.content = content;
        req.formId = formId;
        req.userToken = AccountApiProvider.getAccount().getUserToken();
        req.secret = AccountApiProvider.getAccount().getSecret();
        return req;
    }


    /**
     * Built fresh for each write request, so account, login key and login type reflect the current
     * account.
     */
    private static CommentHeader buildHeader() {
        CommentHeader header = new CommentHeader();
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        header.account = accountInfo.getAccount();
        header.loginKey = accountInfo.getLoginKey();
        header.loginType = getConnectionType();
        return header;
    }

    /**
     * Maps account type 7 to 0 and type 2 to 2; every other type, 1 and 10 included, yields 1.
     */
    public static int getConnectionType() {
        int type = AccountApiProvider.getAccount().getAccountType();
        switch (type) {
            case 7: {
                return 0;
            }
            case 2: {
                return 2;
            }
            case 10:
            case 1:
            default: {
                return 1;
            }
        }
    }

    /**
     * onLoaded gets regular comments, top comments, the total count and the read count, in that
     * order. onError gets either a server result or one of the offset transport codes.
     */
    public interface CommentPageCallback {
        void onLoaded(ArrayList<CommentViewModel> list, ArrayList<CommentViewModel> topLi, int total, int readCount);

        void onError(int code);
    }

    public interface HotCommentCallback {
        void onLoaded(ArrayList<CommentItemViewModel> list, int total, int readCount);

        void onError(int code);
    }


    /**
     * onResultCode receives result 1 or an offset transport code; the other methods correspond to
     * results 0, 6, 4 and 5.
     */
    public interface ActionCallback {
        void onOk();

        void onResultCode(int code);

        void onDeleted();

        void onBanned();

        void onLimited();
    }

    /**
     * onCodeError receives result 1 or an offset transport code.
     */
    public interface ReportCallback {
        void onSuccess();

        void onMessage(String message);

        void onCodeError(int code);

        void onRejected();

        void onDone();
    }

}
