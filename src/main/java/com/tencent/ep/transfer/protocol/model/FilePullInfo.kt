/*
 * Answer about a file to be pulled, giving whether the path exists, its size, kind and
 * modification time, serialized to and from JSON.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 文件拉取信息
 */
data class FilePullInfo(
    val path: String,
    val exists: Boolean,
    val size: Long,
    val type: String = "file",
    val modifiedTime: Long = 0
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("path", path)
        put("exists", exists)
        put("size", size)
        put("type", type)
        put("modifiedTime", modifiedTime)
    }

    companion object {
        /**
         * Only path and exists are required; size and modifiedTime default to 0 and type to
         * "file", matching the constructor.
         */
        fun fromJson(json: JSONObject): FilePullInfo = FilePullInfo(
            path = json.getString("path"),
            exists = json.getBoolean("exists"),
            size = json.optLong("size", 0),
            type = json.optString("type", "file"),
            modifiedTime = json.optLong("modifiedTime", 0)
        )
    }
}
