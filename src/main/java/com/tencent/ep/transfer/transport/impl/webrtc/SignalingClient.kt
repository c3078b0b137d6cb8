/*
 * Outgoing half of signaling, which sends connection requests, responses, SDP and ICE candidates
 * to a target device id and accepts the InternalSignalingListener for the matching incoming
 * events.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

import org.json.JSONException

interface SignalingClient {
    @Throws(JSONException::class)
    fun getAesKey(password: String)
    fun sendConnectionRequest(targetDeviceId: String)
    fun sendConnectionResponse(targetDeviceId: String, agree: Boolean)
    fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType)
    @Throws(JSONException::class)
    fun sendIce(targetDeviceId: String, candidate: IceCandidate)
    
    /**
     * Sets the listener for signaling events.
     */
    fun setInternalListener(listener: InternalSignalingListener)
}
