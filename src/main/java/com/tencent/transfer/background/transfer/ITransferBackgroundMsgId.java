/*
 * Codes carried in Message.arg1 between the transfer client and server.
 */
package com.tencent.transfer.background.transfer;

public interface ITransferBackgroundMsgId
{
    int START_TRANSFER = 0;
    int STOP_TRANSFER = 1;
    int TRANSFER_STATUS_CHANGES = 2;
}
