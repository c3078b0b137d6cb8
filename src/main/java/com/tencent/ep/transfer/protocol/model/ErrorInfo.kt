/*
 * Error payload pairing an ErrorCode with a message and optional details, serialized to JSON using
 * the code's wire string.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 错误信息
 */
data class ErrorInfo(
    val code: ErrorCode,
    val message: String,
    val details: String? = null
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("code", code.code)
        put("message", message)
        // Null details leaves the key out, and fromJson then reads it back as null.
        details?.let { put("details", it) }
    }

    companion object {
        fun fromJson(json: JSONObject): ErrorInfo = ErrorInfo(
            code = ErrorCode.fromString(json.getString("code")),
            message = json.getString("message"),
            details = json.optString("details", null)
        )
    }
}
