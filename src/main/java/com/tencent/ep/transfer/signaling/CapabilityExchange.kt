/*
 * Builds and reads capability handshake payloads. build makes a hello or ack message that
 * advertises the local signaling-control flag. parseAction accepts only messages of this type
 * carrying one of those two actions. parseSignalingControl reads the peer's flag from the nested
 * capabilities object.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONObject

object CapabilityExchange {
    const val TYPE = "capability_exchange"
    const val ACTION_HELLO = "hello"
    const val ACTION_ACK = "ack"

    private const val VERSION = 1
    private const val KEY_SIGNALING_CONTROL = "signaling_control"

    private const val LOCAL_SIGNALING_CONTROL = true

    /**
     * The action is not checked here, so any other value produces a payload that parseAction
     * returns null for.
     */
    fun build(action: String): JSONObject {
        return JSONObject().apply {
            put("type", TYPE)
            put("version", VERSION)
            put("action", action)
            put("capabilities", JSONObject().apply {
                put(KEY_SIGNALING_CONTROL, LOCAL_SIGNALING_CONTROL)
            })
        }
    }

    fun parseAction(payload: JSONObject): String? {
        // A missing or different type gives null before the action is looked at.
        if (payload.optString("type") != TYPE) return null
        val action = payload.optString("action")
        return if (action == ACTION_HELLO || action == ACTION_ACK) action else null
    }

    fun parseSignalingControl(payload: JSONObject): Boolean {
        val capabilities = payload.optJSONObject("capabilities") ?: return false
        val value = capabilities.opt(KEY_SIGNALING_CONTROL)
        // Only a real boolean true counts. A string "true", an absent key or a missing
        // capabilities object all give false.
        return value == true
    }
}
