/*
 * Holds the outcome of a pull as a list of FilePullInfo entries, serialized under a files array by
 * delegating each entry to its own toJson and fromJson.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FilePullInfo

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 拉取文件结果：
 *
 * {
 *   "files": [
 *     { ... },
 *     ...
 *   ]
 * }
 */
data class FilePullResult(
    val files: List<FilePullInfo>
) {
    fun toJson(): JSONObject {
        val data = JSONObject()
        val arr = JSONArray()
        // Entries are appended in list order, so fromJson rebuilds the same order.
        files.forEach { arr.put(it.toJson()) }
        data.put("files", arr)
        return data
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): FilePullResult {
            // A missing files array throws JSONException; an empty array yields an empty result.
            val arr = json.getJSONArray("files")
            val list = (0 until arr.length()).map {
                FilePullInfo.fromJson(arr.getJSONObject(it))
            }
            return FilePullResult(list)
        }
    }
}
