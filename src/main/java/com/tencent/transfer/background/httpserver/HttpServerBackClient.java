/*
 * The caller-facing half of the embedded HTTP server. Setter and lifecycle methods post
 * HttpServerMessageId commands to HttpServerBackServer, which keeps the values used to answer
 * peers. The server reports incoming peer requests and start results back, and
 * handleBackgroundMessage routes them to the IHttpServerListener. The command id rides in arg1, an
 * int value in arg2 and an object in obj, matching how HttpServerBackServer.handleMessage reads
 * them. init must come before start and stop, because the server creates its provider only on the
 * init command.
 */
package com.tencent.transfer.background.httpserver;

import android.os.Message;

import com.tencent.transfer.services.httpserver.IHttpServerProvider;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.CloseApConnectRequest;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SenderAskToSendRequest;

/**
 * @ClassName : HttpServerBackClient
 * @Description : 后台工作客户端
 */
class HttpServerBackClient extends BackgroundClient implements IHttpServer {
    /**
     * Target of every server-to-client event; events that arrive while it is null are dropped.
     */
    private IHttpServerListener listener;

    /**
     * msg.obj holds the request struct the server decoded from the peer. For rejects, the reason
     * the server sends alongside is not forwarded here.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (listener != null) {
            switch (msg.arg1) {
                case HttpServerMessageId.SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST:
                    this.listener.asReceiverInfoRequest((AsReceiverInfoRequest) (msg.obj));
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST_REJECT:
                    this.listener.asReceiverInfoRequestReject((AsReceiverInfoRequest) (msg.obj));
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_RECEIVER_EXIT_REQUEST:
                    this.listener.receiverExitRequest((ReceiverEixtRequest) msg.obj);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_SENDER_ASK_TO_SEND_REQUEST:
                    this.listener.senderAskToSendRequest((SenderAskToSendRequest) msg.obj);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_RECEIVER_IS_ACCEPT_REQUEST:
                    this.listener.receiverIsAcceptRequest((ReceiverIsAcceptRequest) msg.obj);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_CLOSE_AP_CONNECT_REQUEST:
                    this.listener.closeApConnectRequest((CloseApConnectRequest) msg.obj);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_START_HTTP_SUCC:
                    // The started server reports its actual port in arg2.
                    int port = msg.arg2;
                    this.listener.startHttpResult(true, port, IHttpServerProvider.HTTP_STATUS_CODE.SUCC);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_START_HTTP_FAIL:
                    // On failure there is no port, so -1 is passed together with the status code
                    // sent in obj.
                    IHttpServerProvider.HTTP_STATUS_CODE errCode = (IHttpServerProvider.HTTP_STATUS_CODE)msg.obj;
                    this.listener.startHttpResult(false, -1, errCode);
                    break;
                case HttpServerMessageId.SERVER_TO_CLIENT_OPTIONAL_REQUEST:
                    OptionalRequest optioanRequest = (OptionalRequest) msg.obj;
                    this.listener.optionalRequest(optioanRequest);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setHttpServerListener(IHttpServerListener listener) {
        this.listener = listener;
    }

    /**
     * maxNum travels in arg2 and the flag in obj. With the flag on, new receiver-info requests are
     * refused once the stored receiver count reaches maxNum.
     */
    @Override
    public void setMaxReceiverNum(boolean isMaxNumLimit, int maxNum) {
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_SET_MAX_RECEIVER_LIMIT, maxNum, isMaxNumLimit);
    }

    /**
     * The server never counts receivers itself; this value is the only count used in the limit
     * check, so it must be updated as receivers come and go.
     */
    @Override
    public void setReceiverNum(int receiverNum) {
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_SET_RECEIVER_NUM, receiverNum);
    }

    @Override
    public void setIsTransfering(boolean isTransferingReject, boolean isTransfering) {
        // isTransferingReject is encoded as 1 or 0 in arg2; a receiver-info request is refused as
        // busy only while both flags are true.
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_SET_IS_TRANSFERING, isTransferingReject ? 1 : 0, isTransfering);
    }

    @Override
    public void setDeviceName(String deviceName) {
        // This is the name the server sends back to peers in its replies, separate from the name
        // given to init.
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_SET_DEV_NAME, deviceName);
    }

    @Override
    public void setIsNeedComfirm(boolean isNeedComfirm) {
        // Reported to senders in the reply to an ask-to-send request.
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_SET_IS_NEED_USER_COMFIRM, isNeedComfirm);
    }

    @Override
    public void init(int inPort, String deviceName) {
        // The port goes in arg2 and the name in obj; the server fetches the WsHttpService provider
        // and initializes it with them.
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_INIT_HTTP, inPort, deviceName);
    }

    @Override
    public void start() {
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_START_HTTP);
    }

    @Override
    public void stop() {
        this.sendMessageToServer(HttpServerMessageId.CLIENT_TO_SERVER_STOP_HTTP);
    }
}
