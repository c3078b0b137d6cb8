/*
 * Value type carrying one ICE candidate's SDP string, line index and nullable mid.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

data class IceCandidate(
    val sdp: String,
    val sdpMLineIndex: Int,
    val sdpMid: String?
)
