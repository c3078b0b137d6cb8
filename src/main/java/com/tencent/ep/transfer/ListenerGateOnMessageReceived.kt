/*
 * Binds a sender id to its JSON payload, then delivers both to onMessageReceived on a given
 * listener.
 */
package com.tencent.ep.transfer

import org.json.JSONObject

private class ListenerGateOnMessageReceived(
    private val from: String,
    private val payload: JSONObject,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onMessageReceived(
            from = from,
            payload = payload
        )
    }
}
