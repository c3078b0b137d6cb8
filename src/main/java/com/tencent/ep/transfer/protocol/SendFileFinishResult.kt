package com.tencent.ep.transfer.protocol

import org.json.JSONObject

/**
 * Result payload reported when a file batch send finishes
 *
 * @property batchId File batch identifier
 * @property acknowledged Acknowledgement flag
 * @property receivedFiles Count of received files
 * @property failedFiles Count of failed files
 * @property totalSize Cumulative size
 */
data class SendFileFinishResult(
    val batchId: String,
    val acknowledged: Boolean,
    val receivedFiles: Int,
    val failedFiles: Int,
    val totalSize: Long
) {
    /**
     * Key names here must match those read by fromJson, or a round trip fails.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("batchId", batchId)
            put("acknowledged", acknowledged)
            put("receivedFiles", receivedFiles)
            put("failedFiles", failedFiles)
            put("totalSize", totalSize)
        }
    }

    companion object {
        /**
         * Every field is required: a missing or wrongly typed key throws JSONException instead of
         * falling back to a default.
         */
        fun fromJson(json: JSONObject): SendFileFinishResult {
            return SendFileFinishResult(
                batchId = json.getString("batchId"),
                acknowledged = json.getBoolean("acknowledged"),
                receivedFiles = json.getInt("receivedFiles"),
                failedFiles = json.getInt("failedFiles"),
                totalSize = json.getLong("totalSize")
            )
        }
    }
}
