/*
 * Receiver-side transfer logic: Wi-Fi, AP connection, answering sender requests, user
 * confirmation, exit and clearing status.
 */
package com.tencent.transfer.sdk.access;

public interface IServerLogic extends ICommonTransferLogic {

    void openWifi();

    void asReceiverInfoRequest(int reason);

    void receiverIsAccept(boolean isAccept);

    void receiverExit();

    void setIsNeedUserConfirm(boolean isNeedUserConfirm);

    void startAPConnection(String ifnetName,int maxCount);


    void clearStatus();
}
