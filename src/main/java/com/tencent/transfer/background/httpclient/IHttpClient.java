/*
 * Caller-facing operations of the HTTP client: one method per protocol request, plus setListener
 * and setUrl. Call those two before the request methods, since replies go to the listener and
 * requests go to the url.
 */
package com.tencent.transfer.background.httpclient;

import java.util.ArrayList;

import transferhttp.SdcardInfo;

public interface IHttpClient {

    void asReceiverInfoRequest(String name, String desc, int isNeedRootInfo, SdcardInfo sdcardInfo, int connectType);

    void receiverExitRequest(String name, String desc);

    void senderAskToSendRequest(String name, String desc, ArrayList hiddenFileTaskInfo, int taskTotalCount);

    void receiverIsAcceptRequest(boolean accept, String addr, int port, int connectType);

    void closeApConnectRequest(String name, String desc);

    void optionalRequest(int connectType);

    void setListener(IConnectHttpClientListener listener);

    void setUrl(String url);
}
