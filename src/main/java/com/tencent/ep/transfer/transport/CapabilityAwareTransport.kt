/*
 * Picks the transport name for a peer: "https" only when the peer has https material and its
 * client list is null, empty, or names the local platform. Every other case gets "webrtc". Each
 * decision is logged, with the device id cut to its first eight characters.
 */
package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo

/**
 * 基于对端能力选择传输通道：对端具备 https 材料且接受本平台时选择 https，否则选择 webrtc。
 */
object CapabilityAwareTransport {

    private const val TAG = "CapabilityAwareTransport"

    const val TRANSPORT_HTTPS: String = "https"
    const val TRANSPORT_WEBRTC: String = "webrtc"

    /**
     * 根据对端的 https 材料与 httpSupportedClients 返回通道（默认 webrtc；满足条件时为 https）。
     * httpSupportedClients 为空时视为接受任意平台。
     */
    fun select(
        peer: DeviceInfo,
        localPlatform: String,
        peerHasHttpsMaterial: Boolean,
        httpSupportedClients: List<String>? = null
    ): String {
        // This is checked first, so httpSupportedClients is ignored whenever the material is
        // missing.
        if (!peerHasHttpsMaterial) {
            TransferLog.d(TAG, "select: peer=${peer.deviceId.take(8)} 无 https 材料 -> $TRANSPORT_WEBRTC")
            return TRANSPORT_WEBRTC
        }
        // Matching ignores case, so the list ["android", "iOS"] accepts localPlatform "ios". A
        // null or empty list accepts any platform.
        val acceptedByPeer = httpSupportedClients.isNullOrEmpty() ||
            httpSupportedClients.any { it.equals(localPlatform, true) }
        if (!acceptedByPeer) {
            TransferLog.i(
                TAG,
                "select: peer=${peer.deviceId.take(8)} httpSupportedClients=$httpSupportedClients 不接受本平台=$localPlatform -> $TRANSPORT_WEBRTC"
            )
            return TRANSPORT_WEBRTC
        }
        TransferLog.i(
            TAG,
            "select: peer=${peer.deviceId.take(8)} hasHttpsMaterial=true transports=${peer.supportedTransports} -> $TRANSPORT_HTTPS"
        )
        return TRANSPORT_HTTPS
    }
}
