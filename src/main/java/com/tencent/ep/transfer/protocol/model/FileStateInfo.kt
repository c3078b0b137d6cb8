/*
 * Holds one file's state change and converts it to and from a JSON object. toJson writes the keys
 * id, state, size and error, and fromJson reads the same keys back. The error key is written only
 * when error is non-null.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 文件状态变更事件
 */
data class FileStateInfo(
    val id: String,              // 文件唯一标识
    val state: FileState,        // 新状态
    val size: Long,              // 文件大小
    val error: String? = null    // 失败原因，可为空
) {
    /**
     * 序列化为JSON
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        // The state is written as its enum constant name, not as an ordinal.
        put("state", state.name)
        put("size", size)
        error?.let { put("error", it) }
    }

    companion object {
        /**
         * 从JSON反序列化
         */
        fun fromJson(json: JSONObject): FileStateInfo = FileStateInfo(
            id = json.getString("id"),
            state = FileState.fromString(json.getString("state")),
            size = json.getLong("size"),
            error = json.optString("error", null)
        )
    }
}
