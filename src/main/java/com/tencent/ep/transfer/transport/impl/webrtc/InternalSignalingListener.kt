/*
 * Callbacks for incoming signaling: connection requests and replies, then SDP and ICE candidates,
 * each tagged with the sending device id.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

interface InternalSignalingListener {
    fun onConnectionRequest(fromDeviceId: String)
    fun onConnectionResponse(fromDeviceId: String, agree: Boolean)
    fun onSdpReceived(fromDeviceId: String, sdp: String, type: SdpType)
    fun onIceReceived(fromDeviceId: String, candidate: IceCandidate)
}
