/*
 * Carries a device token with account and device details as an update_token control message,
 * writing all six fields into the payload and reading them back in fromPayload.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONObject
import java.util.UUID

/**
 * Control message carrying an updated device token
 */
data class UpdateTokenMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val token: String,
    val accountId: String,
    val deviceId: String,
    val deviceModel: String,
    val accountType: Int = 1,
    val pruCode: Int = 0
) : ControlMessage() {
    /**
     * The command is fixed by the class, so every decoded instance reports update_token whatever
     * the payload holds.
     */
    override val command: ControlCommand = ControlCommand.update_token

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("token", token)
            put("accountId", accountId)
            put("deviceId", deviceId)
            put("deviceModel", deviceModel)
            put("accountType", accountType)
            put("pruCode", pruCode)
        }
    }

    companion object {
        /**
         * Create UpdateTokenMessage from JSON payload
         * @param id Message ID
         * @param timestamp Message timestamp
         * @param data JSON payload data
         * @return UpdateTokenMessage instance
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): UpdateTokenMessage {
            // Each field is read with an opt call, so a missing key never throws: strings fall
            // back to empty, accountType to 1 and pruCode to 0, matching the constructor defaults,
            // while id and timestamp come from the caller rather than the payload.
            return UpdateTokenMessage(
                id = id,
                timestamp = timestamp,
                token = data.optString("token", ""),
                accountId = data.optString("accountId", ""),
                deviceId = data.optString("deviceId", ""),
                deviceModel = data.optString("deviceModel", ""),
                accountType = data.optInt("accountType", 1),
                pruCode = data.optInt("pruCode", 0)
            )
        }
    }
}
