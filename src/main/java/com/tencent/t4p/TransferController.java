package com.tencent.t4p;

import com.tencent.transfer.sdk.access.TransferArgs;

import java.util.List;

/**
 * One side of a photo, video and music transfer between two phones: the new phone's hotspot
 * (HotspotManager) receives, the old phone's connection (TransferConnection) sends.
 */
public interface TransferController {

    /**
     * Starts the transfer of the given data types once the phones are connected.
     */
    void startTransfer(List<TransferArgs> transferArgs);

    void cancelTransfer();
}
