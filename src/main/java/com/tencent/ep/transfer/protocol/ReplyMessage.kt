/*
 * Carries the answer to an earlier control message: the id and command it answers, and whether it
 * succeeded. toPayloadData writes a JSON body that fromPayload reads back. The success flag
 * decides which of result or error is written or read, and the other one is dropped. The success
 * and error helpers build replies with a new random id and the current time.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.ErrorInfo
import java.util.UUID
import org.json.JSONObject

/**
 * 通用回复消息
 */
data class ReplyMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val replyTo: String,
    val replyCommand: ControlCommand,
    val success: Boolean,
    val result: JSONObject? = null,
    val error: ErrorInfo? = null
) : ControlMessage() {
    /**
     * Every reply reports the reply command, so the command being answered is kept in
     * replyCommand.
     */
    override val command: ControlCommand get() = ControlCommand.reply

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("replyTo", replyTo)
            put("replyCommand", replyCommand.name)
            put("success", success)
            // A result on a failed reply, or an error on a successful one, is not written, so it
            // is lost after a round trip.
            if (success && result != null) {
                put("result", result)
            }
            if (!success && error != null) {
                put("error", error.toJson())
            }
        }
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): ReplyMessage {
            val success = data.getBoolean("success")
            val replyToId = data.getString("replyTo")
            // If fromString gives null for the command name, the reply falls back to the reply
            // command instead of failing. A missing key still makes getString throw.
            val replyCmd = ControlCommand.fromString(data.getString("replyCommand")) ?: ControlCommand.reply
            val result = if (success) data.optJSONObject("result") else null
            val error = if (!success) data.optJSONObject("error")?.let { ErrorInfo.fromJson(it) } else null

            return ReplyMessage(
                id = id,
                timestamp = timestamp,
                replyTo = replyToId,
                replyCommand = replyCmd,
                success = success,
                result = result,
                error = error
            )
        }

        fun success(replyTo: String, replyCommand: ControlCommand, result: JSONObject): ReplyMessage {
            return ReplyMessage(
                replyTo = replyTo,
                replyCommand = replyCommand,
                success = true,
                result = result
            )
        }

        fun error(replyTo: String, replyCommand: ControlCommand, error: ErrorInfo): ReplyMessage {
            return ReplyMessage(
                replyTo = replyTo,
                replyCommand = replyCommand,
                success = false,
                error = error
            )
        }
    }
}
