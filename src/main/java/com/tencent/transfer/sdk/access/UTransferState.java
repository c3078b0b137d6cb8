package com.tencent.transfer.sdk.access;

/**
 * Phase of a transfer reported in a TransferStatusMsg: the whole transfer begins, each data type
 * begins, progresses and ends, then the whole transfer ends.
 */
public enum UTransferState {
    TRANSFER_ALL_BEGIN,
    TRANSFER_DATA_BEGIN,
    TRANSFER_DATA_TRANSFERING,
    TRANSFER_DATA_END,
    TRANSFER_ALL_END
}
