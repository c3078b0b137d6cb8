/*
 * Callbacks that HttpClientBackClient invokes with each decoded reply; when isSucc is false, the
 * struct argument is unfilled. closeApConnectRespone receives a ReceiverEixtRequest because the
 * peer answers a close request with that struct.
 */
package com.tencent.transfer.background.httpclient;

import transferhttp.AsReceiverInfoRespone;
import transferhttp.ReceiverEixtRequest;
import transferhttp.SenderAskToSendRespone;

public interface IConnectHttpClientListener {
    void asReceiverInfoRespone(boolean isSucc, AsReceiverInfoRespone asReceiverInfoRespone);

    void receiverExitRespone(boolean isSucc);

    void senderAskToSendRespone(boolean isSucc,
            SenderAskToSendRespone senderAskToSendRespone);

    void receiverIsAcceptRespone(boolean isSucc);

    void closeApConnectRespone(boolean isSucc,
            ReceiverEixtRequest receiverEixtRequest);

}
