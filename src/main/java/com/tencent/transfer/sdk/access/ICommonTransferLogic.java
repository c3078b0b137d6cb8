/*
 * Start, cancel and observe a data transfer; shared by client and server logic.
 */
package com.tencent.transfer.sdk.access;

import java.util.List;

/**
 * 客户端和服务端公用的接口
 * 
 */

public interface ICommonTransferLogic {

    void startTransferData(List<TransferArgs> typeList);

    void cancelTransfer();

    void setObserver(ILogicObsv obsv);
}
