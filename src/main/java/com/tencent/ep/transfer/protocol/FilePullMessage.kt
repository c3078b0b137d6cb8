/*
 * Represents a request to pull the files at the given paths; toPayloadData writes them as a paths
 * array and fromPayload reads them back by index, preserving order. Decoding uses the caller's id
 * and timestamp instead of generating new ones.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 拉取文件请求消息。
 *
 * payload:
 *  {
 *    "paths": ["...", "..."]
 *  }
 */
data class FilePullMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.file_pull

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        val data = JSONObject()
        data.put("paths", JSONArray(paths))
        return data
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FilePullMessage {
            // Requires paths: a missing or non-array value throws JSONException.
            val arr = data.getJSONArray("paths")
            val list = (0 until arr.length()).map { arr.getString(it) }
            return FilePullMessage(id = id, timestamp = timestamp, paths = list)
        }
    }
}
