package com.tencent.transfer.sdk.access;

import java.io.Serializable;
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

    /**
     * Adds one kind of picked data (and its picked items, null for all) to the coming send.
     */
    void addTransferMsg(UTransferDataType type, Serializable items);

    /**
     * Begins a send of the picked data; the hotspot is opened again if it is not up.
     */
    void startSend();

    /**
     * Brings up the HTTP service the receivers ask through; its port (1017) or failure (1013)
     * comes to the observer.
     */
    void startOpenService();
}
