/*
 * Carries a mid-run snapshot of backup progress as a backup_progress control message.
 * toPayloadData writes the fields under fixed keys, and fromPayload reads the same keys back,
 * taking id and timestamp from its arguments rather than from the payload.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONObject

data class BackupProgressMessage(
    override val id: String = java.util.UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val completedFiles: Int,
    val totalFiles: Int,
    val completedSize: Long,
    val totalSize: Long,
    val progress: Float,
    val currentFile: String = "",
    val backupType: String = "full",
    val completedPhotoCount: Int = 0,
    val completedVideoCount: Int = 0
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.backup_progress

    /**
     * Unlike BackupCompleteMessage, this payload does not include the timestamp, so a receiver
     * gets it only from the timestamp argument of fromPayload.
     */
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("backupId", backupId)
            put("completedFiles", completedFiles)
            put("totalFiles", totalFiles)
            put("completedSize", completedSize)
            put("totalSize", totalSize)
            put("progress", progress)
            put("currentFile", currentFile)
            put("backupType", backupType)
            put("completedPhotoCount", completedPhotoCount)
            put("completedVideoCount", completedVideoCount)
        }
    }

    companion object {
        /**
         * backupId, the four file and size counters and progress are read with get* accessors, so
         * a missing key, or one that can't be read as a number, throws JSONException. Only
         * currentFile, backupType and the photo and video counts are optional. progress is read as
         * a double and narrowed to Float.
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): BackupProgressMessage {
            return BackupProgressMessage(
                id = id,
                timestamp = timestamp,
                backupId = data.getString("backupId"),
                completedFiles = data.getInt("completedFiles"),
                totalFiles = data.getInt("totalFiles"),
                completedSize = data.getLong("completedSize"),
                totalSize = data.getLong("totalSize"),
                progress = data.getDouble("progress").toFloat(),
                currentFile = data.optString("currentFile", ""),
                backupType = data.optString("backupType", "full"),
                completedPhotoCount = data.optInt("completedPhotoCount", 0),
                completedVideoCount = data.optInt("completedVideoCount", 0)
            )
        }
    }
}
