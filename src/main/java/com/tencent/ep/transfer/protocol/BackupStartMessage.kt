/*
 * Models the control message that announces a backup, with its id, expected file count and byte
 * size, backup type, and photo and video counts. toPayloadData fills the data object that
 * ControlMessage wraps in its envelope. fromPayload rebuilds the message once
 * ControlMessage.fromJson has matched the backup_start command.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONObject

/**
 * backup_start 消息
 *
 * 通知接收方开始接收备份文件，携带备份类型和预期统计数据
 *
 * 消息格式:
 * {
 *   "version": "1.0",
 *   "type": "control",
 *   "id": "{uuid}",
 *   "timestamp": 1704067200000,
 *   "payload": {
 *     "command": "backup_start",
 *     "data": {
 *       "backupId": "backup_20240101_120000",
 *       "totalFiles": 100,
 *       "totalSize": 1073741824,
 *       "backupType": "full",
 *       "backupPhotoCount": 50,
 *       "backupVideoCount": 10
 *     }
 *   }
 * }
 */
data class BackupStartMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val totalFiles: Int,
    val totalSize: Long,
    val backupType: String = BackupType.FULL,
    val backupPhotoCount: Int = 0,
    val backupVideoCount: Int = 0
) : ControlMessage() {

    /**
     * Names the command in the envelope and selects the fromJson branch that calls fromPayload.
     */
    override val command = ControlCommand.backup_start

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("backupId", backupId)
            put("totalFiles", totalFiles)
            put("totalSize", totalSize)
            put("backupType", backupType)
            put("backupPhotoCount", backupPhotoCount)
            put("backupVideoCount", backupVideoCount)
            put("timestamp", timestamp)
        }
    }

    companion object {
        /**
         * 从 payload 数据解析 BackupStartMessage
         */
        fun fromPayload(
            id: String,
            timestamp: Long,
            data: JSONObject
        ): BackupStartMessage {
            // backupId, totalFiles and totalSize are required and throw when missing, and fromJson
            // turns that into null. The timestamp inside data wins over the envelope's, and the
            // optional fields default to full and zero counts.
            return BackupStartMessage(
                id = id,
                timestamp = data.optLong("timestamp", timestamp),
                backupId = data.getString("backupId"),
                totalFiles = data.getInt("totalFiles"),
                totalSize = data.getLong("totalSize"),
                backupType = data.optString("backupType", BackupType.FULL),
                backupPhotoCount = data.optInt("backupPhotoCount", 0),
                backupVideoCount = data.optInt("backupVideoCount", 0)
            )
        }
    }
}
