/*
 * Carries a list of IP address strings for an IP-change notice, encoded as an ips array in the
 * payload. Decoding is lenient, unlike the path messages: it does not require the array and drops
 * unusable entries instead of throwing.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * IP 变化通知消息。
 *
 * payload:
 *  {
 *    "ips": ["192.168.1.11", "10.0.0.2"]
 *  }
 */
data class IpUpdateMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val ips: List<String>
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.ip_update

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        val data = JSONObject()
        data.put("ips", JSONArray(ips))
        return data
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): IpUpdateMessage {
            val result = mutableListOf<String>()
            // optJSONArray returns null when ips is absent or not an array, which yields a message
            // with an empty list rather than an error.
            val array = data.optJSONArray("ips")
            if (array != null) {
                for (i in 0 until array.length()) {
                    val ip = array.optString(i, null)
                    if (!ip.isNullOrEmpty()) {
                        result.add(ip)
                    }
                }
            }
            return IpUpdateMessage(
                id = id,
                timestamp = timestamp,
                ips = result
            )
        }
    }
}
