/*
 * Describes a file offered for transfer, with its identity, size, checksum, type and allowed
 * transports, and converts it to and from JSON. Parsing needs only id, name and size; the other
 * fields fall back to defaults.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * 文件信息结构
 */
data class FileInfo(
    val id: String,
    val name: String,
    val size: Long,
    val md5: String,
    val type: FileType = FileType.OTHER,
    val transports: List<String> = listOf("webrtc"),
    val remotePath: String? = null
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        put("size", size)
        put("md5", md5)
        // type is written as its enum name, and parsing passes that name to FileType.fromString.
        put("type", type.name)
        put("transports", JSONArray(transports))
        remotePath?.let { put("remotePath", it) }
    }

    companion object {
        fun fromJson(json: JSONObject): FileInfo {
            // A missing transports array yields ["webrtc"], the same as the constructor default,
            // while an empty array stays empty.
            val transports = json.optJSONArray("transports")?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }
            } ?: listOf("webrtc")

            return FileInfo(
                id = json.getString("id"),
                name = json.getString("name"),
                size = json.getLong("size"),
                md5 = json.optString("md5", ""),
                type = FileType.fromString(json.optString("type", "OTHER")),
                transports = transports,
                remotePath = json.optString("remotePath", null)
            )
        }
    }
}
