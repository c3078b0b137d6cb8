/*
 * Defines the shared JSON envelope for control messages and the parsing that turns received bytes
 * or text back into typed messages. Subclasses supply the id, timestamp, command and their own
 * data object. toJsonString wraps that data with version, type, id and timestamp, and toBytes
 * encodes the result as UTF-8. On receipt, isControlMessage can screen raw bytes, and fromJson
 * checks the type, reads the envelope and dispatches on the command name to each message's
 * fromPayload.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONObject

/**
 * 控制消息基类
 * 所有控制消息都继承此类
 *
 * 消息格式:
 * {
 *   "version": "1.0",
 *   "type": "control",
 *   "id": "{uuid}",
 *   "timestamp": 1704067200000,
 *   "payload": {
 *     "command": "{command_type}",
 *     "data": { ... }
 *   }
 * }
 */
sealed class ControlMessage {

    /** 消息唯一标识，用于响应匹配 */
    abstract val id: String

    /** 消息时间戳 (毫秒) */
    abstract val timestamp: Long

    /** 控制命令 */
    abstract val command: ControlCommand

    /**
     * 转换为 JSON 字符串
     */
    fun toJsonString(): String {
        val wrapper = JSONObject().apply {
            put("version", VERSION)
            put("type", TYPE_CONTROL)
            put("id", id)
            put("timestamp", timestamp)
            // The command's enum name is written verbatim so that fromString on the receiving side
            // can match it exactly; renaming a constant changes the wire format.
            put("payload", JSONObject().apply {
                put("command", command.name)
                put("data", toPayloadData())
            })
        }
        return wrapper.toString()
    }

    /**
     * 转换为字节数组
     */
    fun toBytes(): ByteArray = toJsonString().toByteArray(Charsets.UTF_8)

    /**
     * 将消息特定数据转换为 JSONObject
     */
    protected abstract fun toPayloadData(): JSONObject

    companion object {
        /** 协议版本 */
        const val VERSION = "1.0"

        const val TYPE_CONTROL = "control"

        /**
         * 判断给定的字节数据是否是控制消息
         *
         * @param data 待检查的字节数据
         * @return true 如果是控制消息，false 否则
         */
        fun isControlMessage(data: ByteArray): Boolean {
            return try {
                val jsonString = String(data, Charsets.UTF_8)
                val message = JSONObject(jsonString)
                val type = message.optString("type")
                // Text that is not a JSON object, or that lacks a matching type field, yields
                // false instead of throwing.
                type == TYPE_CONTROL
            } catch (e: Exception) {
                false
            }
        }

        /**
         * 从 JSON 字符串解析控制消息
         */
        fun fromJson(jsonString: String): ControlMessage? {
            return try {
                val json = JSONObject(jsonString)
                val type = json.optString("type")
                // The version field is never checked; only type gates parsing.
                if (type != TYPE_CONTROL) return null

                val id = json.getString("id")
                val timestamp = json.getLong("timestamp")

                val payload = json.getJSONObject("payload")
                val commandStr = payload.getString("command")
                // A missing data object becomes an empty one, so commands without fields still
                // parse. A missing id, timestamp, payload or command throws and ends in null.
                val data = payload.optJSONObject("data") ?: JSONObject()

                // An unknown command name returns null instead of throwing.
                val command = ControlCommand.fromString(commandStr) ?: return null
                // Because it is used as an expression, this when must cover every ControlCommand
                // constant, so adding a command fails to compile until a branch here maps it to a
                // parser.
                return when (command) {
                    ControlCommand.reply -> ReplyMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_meta -> FileMetaMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_delete -> FileDeleteMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_pull -> FilePullMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_list -> FileListMessage.fromPayload(id, timestamp, data)
                    ControlCommand.backup_start -> BackupStartMessage.fromPayload(id, timestamp, data)
                    ControlCommand.backup_progress -> BackupProgressMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.backup_complete -> BackupCompleteMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.restore_request -> RestoreRequestMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.send_file_finish -> SendFileFinishMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.send_file_list -> SendFileListMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.update_token -> UpdateTokenMessage.fromPayload(
                        id,
                        timestamp,
                        data
                    )

                    ControlCommand.ip_update -> IpUpdateMessage.fromPayload(id, timestamp, data)
                }
            } catch (e: Exception) {
                // Any parse failure, including a required field missing inside a message's
                // fromPayload, is reported as null rather than rethrown.
                null
            }
        }
    }
}
