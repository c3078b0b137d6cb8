/*
 * Metadata for one path, covering whether it exists, its size, checksum, name, type and
 * modification time, converted to and from JSON.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 文件元信息
 */
data class FileMeta(
    val path: String,
    val exists: Boolean,
    val size: Long,
    val md5: String,
    val name: String,
    val type: String,
    val mtime: Long
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("path", path)
        put("exists", exists)
        put("size", size)
        put("md5", md5)
        put("name", name)
        put("type", type)
        put("mtime", mtime)
    }

    companion object {
        /**
         * Only path, exists and size are required; md5 and name default to empty, type to "OTHER"
         * and mtime to 0.
         */
        fun fromJson(json: JSONObject): FileMeta = FileMeta(
            path = json.getString("path"),
            exists = json.getBoolean("exists"),
            size = json.getLong("size"),
            md5 = json.optString("md5", ""),
            name = json.optString("name", ""),
            type = json.optString("type", "OTHER"),
            mtime = json.optLong("mtime", 0)
        )
    }
}
