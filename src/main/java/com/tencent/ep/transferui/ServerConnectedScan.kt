/*
 * Builds a Runnable that starts the server-connected scan.
 */
package com.tencent.ep.transferui

/**
 * 信令连上后的自动连接扫描；仅当监听器仍属于当前 TM 实例时才触发。
 */
internal fun RemoteTransferImpl.serverConnectedScan(isCurrentOwner: () -> Boolean) = Runnable {
    // Ownership is checked when the Runnable runs, not when it is built.
    if (isCurrentOwner()) {
        triggerAutoConnectScan("server_connected")
    }
}
