/*
 * Marks whether a session description sent or received is an offer or an answer.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

enum class SdpType {
    OFFER, ANSWER
}
