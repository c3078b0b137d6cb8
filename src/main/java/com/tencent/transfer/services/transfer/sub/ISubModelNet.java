package com.tencent.transfer.services.transfer.sub;

/**
 * Network side of a transfer command: sends packages over the socket delegate and queues what
 * arrives, with the reconnect and resend the commands need.
 */
public interface ISubModelNet {

    boolean sendPackage(TNetPackage pack);

    /**
     * The next received package, or null when none is queued.
     */
    TNetPackage pollRecvPack();

    /**
     * Waits for the next received package; null when none came in time.
     */
    TNetPackage blockingPollRecvPack();

    /**
     * Received packages not yet taken.
     */
    int getWaitingPacksCount();

    /**
     * Resends the packages sent from seqNo on.
     */
    void reSendPack(int seqNo);

    /**
     * The peer has the packages up to seqNo: they are no longer kept for resending.
     */
    void recvAck(int seqNo);

    /**
     * While on, the socket's sent confirmations are queued as EStateDataSended packages.
     */
    void sendedAckSwitch(boolean on);

    /**
     * 0 when the link is back, else the error.
     */
    int reConnect();

    /**
     * Sends a heartbeat; false once the peer stayed silent too long.
     */
    boolean testIsConnecting();

    /**
     * True when a package came from the peer while reconnecting.
     */
    boolean isReceivePackageWaitReconnect();

    boolean isSocketChannelOk();

    void stop();

    void clear();
}
