/*
 * Callback that receives each transfer status message relayed from the background server.
 */
package com.tencent.transfer.background.transfer;

import com.tencent.transfer.sdk.access.TransferStatusMsg;

public interface IBackgroundTransferListener
{
    void onTransferStatusChange(TransferStatusMsg msg);
}
