/*
 * Outcome of deleting one path, converted to and from JSON with keys path, success and message.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 删除结果
 */
data class DeleteResult(
    val path: String,
    val success: Boolean,
    val message: String
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("path", path)
        put("success", success)
        put("message", message)
    }

    companion object {
        /**
         * A missing path or success makes parsing throw; a missing message becomes an empty
         * string.
         */
        fun fromJson(json: JSONObject): DeleteResult = DeleteResult(
            path = json.getString("path"),
            success = json.getBoolean("success"),
            message = json.optString("message", "")
        )
    }
}
