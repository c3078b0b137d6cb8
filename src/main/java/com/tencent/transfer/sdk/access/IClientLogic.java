package com.tencent.transfer.sdk.access;

import java.util.List;

public interface IClientLogic extends ICommonTransferLogic {

    void openAP();

    void senderAskToSend(SendRequestArgs arg);

    void senderExit();

    void setMaxReceiverNum(boolean needCheckEnable, int maxNum);

    List<ReceiverInfo> getReceivers();

    void sendOptionReqToReceiver(String ifnetName, int reason);

    void setIsTransferingRejectReceiver(boolean tag);

    void closeAP();

    public void exist();
}
