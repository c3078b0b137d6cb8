/*
 * Carries the final outcome of a backup run as a backup_complete control message. toPayloadData
 * flattens the fields into a JSONObject, and fromPayload rebuilds a message from such an object
 * plus a given id and timestamp, so the two key sets must stay in step. The success and error
 * factories set result for callers. They leave id and timestamp to the constructor defaults, so
 * each call gets a fresh random UUID and the current time.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONObject

data class BackupCompleteMessage(
    override val id: String = java.util.UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val result: Int = RESULT_SUCCESS,
    val errorMessage: String = "",
    val successFiles: Int = 0,
    val failedFiles: Int = 0,
    val totalSize: Long = 0L,
    val duration: Long = 0L,
    val snapshotId: String = "",
    val backupPhotoCount: Int = 0,
    val backupVideoCount: Int = 0,
    val backupType: String = "full"
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.backup_complete

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("backupId", backupId)
            put("result", result)
            put("errorMessage", errorMessage)
            put("successFiles", successFiles)
            put("failedFiles", failedFiles)
            put("totalSize", totalSize)
            put("duration", duration)
            put("snapshotId", snapshotId)
            put("backupPhotoCount", backupPhotoCount)
            put("backupVideoCount", backupVideoCount)
            put("backupType", backupType)
            // The timestamp is also written inside the payload, and fromPayload prefers this copy
            // over its timestamp argument. The argument is used only when the key is absent.
            put("timestamp", timestamp)
        }
    }

    /**
     * Only RESULT_SUCCESS (0) counts as success. RESULT_ERROR (1), RESULT_CANCELLED (2) and any
     * other code give false.
     */
    val isSuccess: Boolean get() = result == RESULT_SUCCESS

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = 1
        const val RESULT_CANCELLED = 2

        /**
         * backupId is the only required key, and getString throws JSONException when it is
         * missing. Every other key falls back to the constructor default. For example,
         * {"backupId":"b1"} yields result 0, so isSuccess is true, with zero counts, empty strings
         * and backupType "full".
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): BackupCompleteMessage {
            return BackupCompleteMessage(
                id = id,
                timestamp = data.optLong("timestamp", timestamp),
                backupId = data.getString("backupId"),
                result = data.optInt("result", RESULT_SUCCESS),
                errorMessage = data.optString("errorMessage", ""),
                successFiles = data.optInt("successFiles", 0),
                failedFiles = data.optInt("failedFiles", 0),
                totalSize = data.optLong("totalSize", 0),
                duration = data.optLong("duration", 0),
                snapshotId = data.optString("snapshotId", ""),
                backupPhotoCount = data.optInt("backupPhotoCount", 0),
                backupVideoCount = data.optInt("backupVideoCount", 0),
                backupType = data.optString("backupType", "full")
            )
        }

        /**
         * snapshotId and the photo and video counts are optional here and default to "" and 0,
         * matching the constructor.
         */
        fun success(
            backupId: String,
            successFiles: Int,
            failedFiles: Int,
            totalSize: Long,
            duration: Long,
            snapshotId: String = "",
            backupPhotoCount: Int = 0,
            backupVideoCount: Int = 0,
            backupType: String = "full"
        ): BackupCompleteMessage {
            return BackupCompleteMessage(
                backupId = backupId,
                result = RESULT_SUCCESS,
                successFiles = successFiles,
                failedFiles = failedFiles,
                totalSize = totalSize,
                duration = duration,
                snapshotId = snapshotId,
                backupPhotoCount = backupPhotoCount,
                backupVideoCount = backupVideoCount,
                backupType = backupType
            )
        }

        /**
         * Callers cannot set snapshotId, backupPhotoCount or backupVideoCount through this
         * factory, so an error message always carries "" and 0 for them. The counts passed in
         * still record partial work done before the failure.
         */
        fun error(
            backupId: String,
            errorMessage: String,
            successFiles: Int = 0,
            failedFiles: Int = 0,
            totalSize: Long = 0,
            duration: Long = 0,
            backupType: String = "full"
        ): BackupCompleteMessage {
            return BackupCompleteMessage(
                backupId = backupId,
                result = RESULT_ERROR,
                errorMessage = errorMessage,
                successFiles = successFiles,
                failedFiles = failedFiles,
                totalSize = totalSize,
                duration = duration,
                backupType = backupType
            )
        }
    }
}
