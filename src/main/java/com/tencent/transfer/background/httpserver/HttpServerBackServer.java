/*
 * Background side of the embedded HTTP server that answers peers in the transfer protocol.
 * handleMessage applies commands from HttpServerBackClient: init fetches the provider and
 * initializes it with this object as request dispatcher, start and stop control it, and the
 * setters store the name, the confirmation flag and the admission limits. The provider hands each
 * POST body to dispatchPostRequest. That method decrypts the HttpPackage, decodes the inner struct
 * by type, builds the reply from stored state, forwards the decoded request to the client side and
 * returns the encrypted reply. A stored value affects only requests answered after its command has
 * been handled.
 */
package com.tencent.transfer.background.httpserver;

import android.os.Message;

import com.tencent.transfer.services.httpserver.HttpDataTypeDef;
import com.tencent.transfer.services.httpserver.HttpServerStatus;
import com.tencent.transfer.services.httpserver.IHTTPRequestDispatcher;
import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.transfer.services.httpserver.IHttpServerProvider.HTTP_STATUS_CODE;
import com.tencent.transfer.services.httpserver.ResponsePackage;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.AsReceiverInfoRespone;
import transferhttp.CloseApConnectRequest;
import transferhttp.HttpPackage;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SenderAskToSendRequest;
import transferhttp.SenderAskToSendRespone;

/**
 * @ClassName : HttpServerBackServer
 * @Description : http服务类
 */
class HttpServerBackServer extends BackgroundServer implements IHTTPRequestDispatcher {
    private static final String TAG = "HttpServerBackServer";
    /**
     * Null until the init command; start and stop do nothing before that.
     */
    private IHttpServerProvider httpServerProvider;
    /**
     * Name sent to peers in receiver-info and close replies; null until set.
     */
    private String deviceName;
    /**
     * Returned to senders in the ask-to-send reply.
     */
    private boolean isNeedComfirm;
    /**
     * Together with maxReceiverNum and receiverNum, decides whether a receiver-info request is
     * refused; receiverNum changes only through the client's setReceiverNum.
     */
    private boolean isMaxReceiverLimit;
    private int maxReceiverNum;
    private int receiverNum;
    /**
     * A receiver-info request is refused as busy only when both this and isTransferingReject are
     * true.
     */
    private boolean isTransfering;
    private boolean isTransferingReject;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case HttpServerMessageId.CLIENT_TO_SERVER_INIT_HTTP:
                LogUtil.d(TAG, "CLIENT_TO_SERVER_INIT_HTTP");
                // Passing this as the dispatcher routes the provider's incoming requests to
                // dispatchGetRequest and dispatchPostRequest; the port comes from arg2 and the
                // name from obj.
                this.httpServerProvider = (IHttpServerProvider) WsServiceContext.getService("WsHttpService");
                this.httpServerProvider.init(msg.arg2, (String) msg.obj, this);
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_START_HTTP:
                LogUtil.d(TAG, "CLIENT_TO_SERVER_START_HTTP");
                if (this.httpServerProvider != null) {
                    HttpServerStatus status = this.httpServerProvider.start();
                    // On success the bound port goes back in arg2; on failure the status code goes
                    // back as the object, which the client casts to HTTP_STATUS_CODE.
                    if (status.status == HTTP_STATUS_CODE.SUCC) {
                        sendArg(HttpServerMessageId.SERVER_TO_CLIENT_START_HTTP_SUCC, status.port);
                        LogUtil.i(TAG, "http server start succ");
                    } else {
                        sendArg(HttpServerMessageId.SERVER_TO_CLIENT_START_HTTP_FAIL, status.status);
                        LogUtil.e(TAG, "http server start fail! transfer_error code = " + status.status);
                    }
                }
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_STOP_HTTP:
                LogUtil.d(TAG, "CLIENT_TO_SERVER_STOP_HTTP");
                if (this.httpServerProvider != null) {
                    this.httpServerProvider.stop();
                }
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_SET_DEV_NAME:
                LogUtil.d(TAG, "CLIENT_TO_SERVER_SET_DEV_NAME");
                this.deviceName = (String) msg.obj;
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_SET_IS_NEED_USER_COMFIRM:
                LogUtil.d(TAG, "CLIENT_TO_SERVER_SET_IS_NEED_USER_COMFIRM");
                // Unboxed from obj, so obj must be a non-null Boolean.
                this.isNeedComfirm = (Boolean) msg.obj;
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_SET_MAX_RECEIVER_LIMIT:
                this.isMaxReceiverLimit = (Boolean) msg.obj;
                this.maxReceiverNum = msg.arg2;
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_SET_RECEIVER_NUM:
                this.receiverNum = msg.arg2;
                break;
            case HttpServerMessageId.CLIENT_TO_SERVER_SET_IS_TRANSFERING:
                // Decodes the 1 or 0 that setIsTransfering puts in arg2.
                this.isTransferingReject = msg.arg2 == 1;
                this.isTransfering = (Boolean) msg.obj;
                break;
            default:
                break;
        }
    }

    /**
     * Returns a null response for every GET URL; the protocol is carried only by POST.
     */
    @Override
    public ResponsePackage dispatchGetRequest(String url) {
        return null;
    }

    /**
     * The body is an encrypted HttpPackage whose data field is a plainly serialized struct, its
     * class chosen by type. Each reply is a new HttpPackage stamped with this device's
     * PackageInfo, with its data serialized unencrypted and the whole package then encrypted by
     * pack. A type other than 1, 3, 5, 7, 9 or 11 leaves the reply's type and data unset.
     */
    @Override
    public ResponsePackage dispatchPostRequest(byte[] postContent) {
        HttpPackage sendHttpPackage = new HttpPackage();
        sendHttpPackage.info = HttpPackageUtil.getPackageInfo();

        HttpPackage recvHttpPackage = new HttpPackage();
        // The return value is ignored; recvHttpPackage is read as filled in place.
        HttpPackageUtil.unPack(postContent, recvHttpPackage);
        printRequestType(recvHttpPackage);
        // each response type is the request type plus one
        switch (recvHttpPackage.type) {
            case 1:
                sendHttpPackage.type = 2;

                AsReceiverInfoRequest tmpAsReceiverInfoRequest = new AsReceiverInfoRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpAsReceiverInfoRequest);

                AsReceiverInfoRespone asReceiverInfoRespone = null;
                // The checks run in order, so a busy receiver reports reason 2 even when the count
                // limit is also reached. Example: with the limit on, maxReceiverNum 3 and
                // receiverNum 3, the test 3 >= 3 holds and gives reason 1; with receiverNum 2 the
                // request is accepted with reason 4. The reply's boolean is true in both refusal
                // branches and false on acceptance.
                if (this.isTransferingReject && this.isTransfering) {
                    // rejected: receiver is busy transferring
                    asReceiverInfoRespone = new AsReceiverInfoRespone(this.deviceName, true,
                            2);
                    // A refusal still notifies the client side, with the reason and the peer's
                    // request.
                    sendToClient(HttpServerMessageId.SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST_REJECT,
                            2, tmpAsReceiverInfoRequest);
                } else if (this.isMaxReceiverLimit && this.receiverNum >= this.maxReceiverNum) {
                    // rejected: receiver count limit reached
                    asReceiverInfoRespone = new AsReceiverInfoRespone(this.deviceName, true,
                            1);
                    sendToClient(HttpServerMessageId.SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST_REJECT,
                            1, tmpAsReceiverInfoRequest);
                } else {
                    asReceiverInfoRespone = new AsReceiverInfoRespone(this.deviceName, false,
                        4);
                    // An accepted request is reported under a different id, so the listener's
                    // asReceiverInfoRequest fires instead of the reject callback.
                    sendArg(HttpServerMessageId.SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST,
                            tmpAsReceiverInfoRequest);
                }

                sendHttpPackage.data = HttpPackageUtil.packNoEncrypt(asReceiverInfoRespone);
                break;
            // An exit reply carries no payload; the peer gets only the type-4 acknowledgement.
            case 3:
                sendHttpPackage.type = 4;
                sendHttpPackage.data = new byte[0];
                ReceiverEixtRequest tmpReceiverEixtRequest = new ReceiverEixtRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpReceiverEixtRequest);
                sendArg(HttpServerMessageId.SERVER_TO_CLIENT_RECEIVER_EXIT_REQUEST, tmpReceiverEixtRequest);
                break;
            case 5:
                sendHttpPackage.type = 6;
                // The reply depends only on stored state, so it is built before the request is
                // decoded.
                SenderAskToSendRespone senderAskToSendRespone = new SenderAskToSendRespone(this.isNeedComfirm);
                sendHttpPackage.data = HttpPackageUtil.packNoEncrypt(senderAskToSendRespone);

                SenderAskToSendRequest tmpSenderAskToSendRequest = new SenderAskToSendRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpSenderAskToSendRequest);
                sendArg(HttpServerMessageId.SERVER_TO_CLIENT_SENDER_ASK_TO_SEND_REQUEST,
                        tmpSenderAskToSendRequest);
                break;
            case 7:
                sendHttpPackage.type = 8;
                sendHttpPackage.data = new byte[0];
                ReceiverIsAcceptRequest tmpReceiverIsAcceptRequest = new ReceiverIsAcceptRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpReceiverIsAcceptRequest);
                sendArg(HttpServerMessageId.SERVER_TO_CLIENT_RECEIVER_IS_ACCEPT_REQUEST,
                        tmpReceiverIsAcceptRequest);
                break;
            case 9:
                sendHttpPackage.type = 10;
                // The close reply is a ReceiverEixtRequest carrying this device's name and an
                // empty description, which HttpClientBackClient decodes as that same struct.
                sendHttpPackage.data = HttpPackageUtil.packNoEncrypt(new ReceiverEixtRequest(this.deviceName, ""));
                CloseApConnectRequest tmpCloseApConnectRequest = new CloseApConnectRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpCloseApConnectRequest);
                sendArg(HttpServerMessageId.SERVER_TO_CLIENT_CLOSE_AP_CONNECT_REQUEST,
                        tmpCloseApConnectRequest);
                break;
            case 11:
                // HttpClientBackClient has no case for reply type 12, so on that side this
                // acknowledgement produces no callback.
                sendHttpPackage.type = 12;
                sendHttpPackage.data = new byte[0];
                OptionalRequest tmpOptioanlRequest = new OptionalRequest();
                HttpPackageUtil.unPackNoDecrypt(recvHttpPackage.data, tmpOptioanlRequest);
                sendArg(HttpServerMessageId.SERVER_TO_CLIENT_OPTIONAL_REQUEST,
                        tmpOptioanlRequest);
                break;
            default:
                break;
        }

        // Every reply, including one for an unknown type, is returned as an encrypted DATA
        // package.
        ResponsePackage resp = new ResponsePackage();
        resp.dataType = HttpDataTypeDef.DATA;
        resp.data = HttpPackageUtil.pack(sendHttpPackage);
        return resp;
    }

    /**
     * Logs the request's name for debugging; type 11 and unknown types log an empty string.
     */
    private void printRequestType(HttpPackage recvHttpPackage) {
        String requestName = "";
        switch (recvHttpPackage.type) {
            case 1:
                requestName = "AS_RECEIVER_INFO_REQUEST";
                break;
            case 3:
                requestName = "RECEIVER_EXIT_REQUEST";
                break;
            case 5:
                requestName = "SENDER_ASK_TO_SEND_REQUEST";
                break;
            case 7:
                requestName = "RECEIVER_IS_ACCEPT_REQUEST";
                break;
            case 9:
                requestName = "CLOSE_AP_CONNECT_REQUEST";
                break;
            default:
                break;
        }
        LogUtil.d(TAG, requestName);
    }
}
