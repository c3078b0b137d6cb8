// Stands in for com.tencent.cos.xml.transfer.TransferState of the COS Android SDK (no registry
// serves it). Callers sort rows by the declaration order, so it is kept as the SDK has it.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    RESUMED_WAITING,
    COMPLETED,
    CANCELED,
    FAILED,
    UNKNOWN
}
