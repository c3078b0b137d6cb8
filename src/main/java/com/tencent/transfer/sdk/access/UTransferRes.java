package com.tencent.transfer.sdk.access;

/**
 * Outcome of a data type or of the whole transfer.
 */
public enum UTransferRes {
    TRANSFER_SUCC,
    TRANSFER_FAILED,
    TRANSFER_CANCEL
}
