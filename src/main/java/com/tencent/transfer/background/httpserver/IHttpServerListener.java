/*
 * Declares the callbacks a listener gets from the HTTP server layer: one per request type, each
 * given the decoded request object, plus startHttpResult, which reports whether a start succeeded
 * along with a request id and an HTTP_STATUS_CODE error value.
 */
package com.tencent.transfer.background.httpserver;

import com.tencent.transfer.services.httpserver.IHttpServerProvider;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.CloseApConnectRequest;
import transferhttp.OptionalRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;
import transferhttp.SenderAskToSendRequest;

public interface IHttpServerListener {

    void senderAskToSendRequest(SenderAskToSendRequest request);

    void receiverIsAcceptRequest(ReceiverIsAcceptRequest request);

    void receiverExitRequest(ReceiverEixtRequest request);

    void asReceiverInfoRequest(AsReceiverInfoRequest request);

    /**
     * Takes the same request type as asReceiverInfoRequest, for the case where that request is
     * rejected.
     */
    void asReceiverInfoRequestReject(AsReceiverInfoRequest request);

    void optionalRequest(OptionalRequest request);

    void closeApConnectRequest(CloseApConnectRequest request);

    void startHttpResult(boolean success, int requestId, IHttpServerProvider.HTTP_STATUS_CODE errorCode);
}
