// Stands in for com.tencent.cos.xml.transfer.TransferStateListener of the COS Android SDK (no
// registry serves it).
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
