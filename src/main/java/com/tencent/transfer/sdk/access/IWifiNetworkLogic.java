package com.tencent.transfer.sdk.access;

/**
 * The phone's Wi-Fi around a transfer: its state is saved before the transfer changes it and put
 * back afterwards, and the Wi-Fi lock keeps the radio on while data moves.
 */
public interface IWifiNetworkLogic {

    void saveWifiState();

    void resetWifiState();

    void startLogic();

    void stopLogic();

    void acquireWifiLock();

    void releaseWifiLock();
}
