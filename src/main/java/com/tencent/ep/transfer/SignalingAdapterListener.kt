/*
 * Bridges WebRTC signaling events to a TransferManager.SignalingAdapter by forwarding each of the
 * four callbacks, with their arguments unchanged, to the adapter's internalListener. The listener
 * is read again on every call, so each event goes to whichever listener is set at that moment.
 * Events that arrive while it is null are dropped.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType

/**
 * 信令适配器内部监听器
 */
internal class SignalingAdapterListener(
    private val adapter: TransferManager.SignalingAdapter
) : InternalSignalingListener {
    override fun onConnectionRequest(fromDeviceId: String) {
        adapter.internalListener?.onConnectionRequest(fromDeviceId)
    }

    override fun onConnectionResponse(fromDeviceId: String, agree: Boolean) {
        adapter.internalListener?.onConnectionResponse(fromDeviceId, agree)
    }

    override fun onSdpReceived(fromDeviceId: String, sdp: String, type: SdpType) {
        adapter.internalListener?.onSdpReceived(fromDeviceId, sdp, type)
    }

    override fun onIceReceived(fromDeviceId: String, candidate: IceCandidate) {
        adapter.internalListener?.onIceReceived(fromDeviceId, candidate)
    }
}
